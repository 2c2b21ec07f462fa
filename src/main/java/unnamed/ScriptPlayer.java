/*
 * Plays a scripted animation on one sprite: steps of {animation, mode, direction} advance one tick
 * per paint call, and the sprite is drawn at every added position or where it stands. Before each
 * tick, the pending dialog entry is tested; once its step matches and its "&"-joined conditions
 * hold, the listener gets its dialog id and the next entry becomes pending. Steps must be set
 * through setSteps or addStep before paint, which indexes them directly. running turns false when
 * the last step ends; finished is set only on the mode-2 end paths.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScriptPlayer implements Drawable {
   public IndexListener listener;
   private Sprite sprite;
   /**
    * Rows of {animation, mode, direction}. Mode 1 holds at the end frame, mode 2 moves to the next
    * step there, and any other mode keeps playing.
    */
   private int[][] steps;
   /**
    * Number of steps; nextStep wraps stepIndex against this, not against the array length.
    */
   private int stepCount;
   private int stepIndex;
   /**
    * When set, the sprite is drawn once at each of these points per paint instead of once where it
    * stands.
    */
   private int[][] positions;
   /**
    * Dialog entries in the order addDialog received them; dialogIndex counts how many have fired
    * and so points at the one held in currentDialog.
    */
   private Vector dialogs;
   private int dialogIndex;
   private DialogEntry currentDialog;
   private boolean finished;
   public boolean running;
   /**
    * Set once a move or mto condition is met; until resetDialog, it stands in as one met condition
    * in later checks.
    */
   private boolean waiting;
   private int progress;
   /**
    * Created on the first check of an mto condition and kept across paints, so the sprite keeps
    * heading to the same target until the dialog fires.
    */
   private MoveMapper moveMapper;

   public ScriptPlayer(Sprite sprite) {
      this.running = true;
      this.progress = 0;
      this.sprite = sprite;
   }

   /**
    * After GameUtil.resizeArray, the new point is stored in the last slot.
    */
   public final void addPosition(int x, int y) {
      if (this.positions == null) {
         this.positions = new int[1][];
         this.positions[0] = new int[]{x, y};
      } else {
         this.positions = GameUtil.resizeArray(this.positions, 1);
         this.positions[this.positions.length - 1] = new int[]{x, y};
      }
   }

   /**
    * Appends a step and counts it, then re-applies step stepIndex; stepIndex itself is not
    * changed, so the first step added is the one that plays first.
    */
   public final void addStep(int action, int mode, int direction) {
      if (this.steps == null) {
         this.steps = new int[][]{{action, mode, direction}};
      } else {
         this.steps = GameUtil.resizeArray(this.steps, 1);
         this.steps[this.steps.length - 1] = new int[]{action, mode, direction};
      }
      this.stepCount++;
      this.executeStep();
   }

   /**
    * Copies every row so later changes to source do not reach the player, then applies step
    * stepIndex (0 on a new player).
    */
   public final void setSteps(int[][] source) {
      this.stepCount = source.length;
      this.steps = new int[this.stepCount][];

      for(int i = 0; i < this.stepCount; ++i) {
         int[] copy = new int[source[i].length];

         for(int j = 0; j < copy.length; ++j) {
            copy[j] = source[i][j];
         }

         this.steps[i] = copy;
      }

      this.executeStep();
   }

   /**
    * Wraps to step 0 after the last step.
    */
   public final void nextStep() {
      if (++this.stepIndex >= this.stepCount) {
         this.stepIndex = 0;
      }

      this.executeStep();
   }

   /**
    * Switches the sprite to the step's animation; a backward step (direction 1) starts on the last
    * frame so it can play down to frame 0.
    */
   private final void executeStep() {
      if (this.stepIndex < this.steps.length) {
         this.sprite.setAnimation(this.steps[this.stepIndex][0]);
         if (this.steps[this.stepIndex][2] == 1) {
            this.sprite.setFrame(this.sprite.getFrameCount() - 1);
         }

      }
   }

   /**
    * Painting drives the script: the step ticks once before drawing, and nothing ticks or draws
    * once running is false.
    */
   public final void paint(Graphics g) {
      if (this.running) {
         this.runCurrentStep();
         if (this.positions != null) {
            for(int i = 0; i < this.positions.length; ++i) {
               this.sprite.setPosition(this.positions[i][0], this.positions[i][1]);
               this.sprite.draw(g);
            }
         } else {
            this.sprite.draw(g);
         }

      }
   }

   private final void runCurrentStep() {
      // The dialog is tested before the frame moves, so frame conditions see the frame left by the
      // previous paint.
      this.checkDialog();
      // column 2 of a step: 0 plays the frames forward, 1 plays them backward
      switch(this.steps[this.stepIndex][2]) {
      case 0:
         this.runWaitStep();
         return;
      case 1:
         this.runBackStep();
      default:
      }
   }

   /**
    * The first entry added becomes the pending one; later entries wait in the vector until the
    * earlier ones fire, so they must be added in firing order.
    */
   public final void addDialog(String condition, int step, int dialogId) {
      DialogEntry dialog = new DialogEntry();
      dialog.condition = condition;
      dialog.step = step;
      dialog.dialogId = dialogId;
      if (this.dialogs == null) {
         this.dialogs = new Vector();
         this.currentDialog = dialog;
      }

      this.dialogs.addElement(dialog);
   }

   /**
    * Fires at most one dialog per paint. The listener must be set before any entry can fire. The
    * fired entry's step becomes -1 so it can no longer match, and resetDialog clears waiting,
    * progress and the mover so the next entry starts fresh.
    */
   private final void checkDialog() {
      if (this.currentDialog != null && this.currentDialog.step == this.stepIndex && this.checkConditions(this.currentDialog.condition)) {
         ++this.dialogIndex;
         this.listener.onIndex(this.currentDialog.dialogId);
         this.currentDialog.step = -1;
         this.currentDialog = null;
         if (this.dialogIndex < this.dialogs.size()) {
            this.currentDialog = (DialogEntry)this.dialogs.elementAt(this.dialogIndex);
         }

         this.resetDialog();
         System.gc();
      }
   }

   /**
    * Forward play: mode 1 stops on the last frame and stays there; mode 2 goes to the next step at
    * the last frame, or ends the script after the final step; any other mode ticks every paint.
    */
   private final void runWaitStep() {
      switch(this.steps[this.stepIndex][1]) {
      case 1:
         if (this.sprite.frame >= this.sprite.getFrameCount() - 1) {
            return;
         }
         break;
      case 2:
         if (this.sprite.frame >= this.sprite.getFrameCount() - 1) {
            if (this.stepIndex >= this.stepCount - 1) {
               this.finished = true;
               this.running = false;
            } else {
               this.nextStep();
            }
            return;
         }

         this.sprite.tick();
         return;
      }

      this.sprite.tick();
   }

   /**
    * Backward play mirrors runWaitStep toward frame 0. Mode 1 holds at frame 0 and, on the final
    * step, resets to animation 0 and stops without setting finished. Mode 2 goes to the next step
    * or finishes. Other modes step back every paint.
    */
   private final void runBackStep() {
      switch(this.steps[this.stepIndex][1]) {
      case 1:
         if (this.sprite.frame > 0) {
            this.sprite.stepBack();
            return;
         }

         if (this.stepIndex >= this.stepCount - 1) {
            this.sprite.setAnimation(0);
            this.running = false;
         }
         return;
      case 2:
         if (this.sprite.frame <= 0) {
            if (this.stepIndex >= this.stepCount - 1) {
               this.finished = true;
               this.sprite.setAnimation(0);
               this.running = false;
            } else {
               this.nextStep();
            }
            return;
         }

         this.sprite.stepBack();
         return;
      }

      this.sprite.stepBack();
   }

   private final void resetDialog() {
      this.waiting = false;
      this.progress = 0;
      this.moveMapper = null;
   }

   /**
    * Conditions are joined by "&"; each one that holds adds to progress, and the check passes once
    * progress reaches the count. Only a met "move" or "mto" condition (waiting) still counts from
    * an earlier frame; the others must hold in the same frame.
    */
   private final boolean checkConditions(String s) {
      String[] conditions = GameUtil.split(s, "&");
      // A move or mto met in an earlier check stays met, so progress starts at 1 while waiting.
      this.progress = this.waiting ? 1 : 0;

      for(int i = 0; i < conditions.length; ++i) {
         if (conditions[i].startsWith("x")) {
            if (this.checkCondition(conditions[i].substring(1), ((Sprite)this.sprite).posX)) {
               ++this.progress;
            }
         } else if (conditions[i].startsWith("y")) {
            if (this.checkCondition(conditions[i].substring(1), ((Sprite)this.sprite).posY)) {
               ++this.progress;
            }
         } else if (conditions[i].startsWith("f")) {
            if (this.checkCondition(conditions[i].substring(1), this.sprite.frame)) {
               ++this.progress;
            }
         } else {
            String[] pos;
            if (conditions[i].startsWith("move")) {
               // checkCondition runs before waiting is tested, so "move=dx,dy" shifts the sprite
               // on every check. It counts toward progress only the first time; after that,
               // waiting supplies the count.
               if (this.checkCondition(conditions[i].substring(4), 0) && !this.waiting) {
                  this.waiting = true;
                  ++this.progress;
               }
            } else if (!this.waiting && conditions[i].startsWith("mto")) {
               // Four characters are skipped before the target: "mto=120,80" gives x 120 and y 80.
               pos = GameUtil.split(conditions[i].substring(4), ",");
               // The mover is built once with the target, the sprite's start point and velocity
               // 15, 15, then advanced once by its speed; later checks reuse it.
               if (this.moveMapper == null) {
                  this.moveMapper = new MoveMapper();
                  this.moveMapper.setTarget(GameUtil.parseInt(pos[0]), GameUtil.parseInt(pos[1]));
                  this.moveMapper.setStart(((Sprite)this.sprite).posX, ((Sprite)this.sprite).posY);
                  this.moveMapper.setVelocity(15, 15);
                  this.moveMapper.advance(this.moveMapper.getSpeed());
               }

               // With turnDelta -5 the condition is met once posX is at or left of the target x,
               // and with 5 once it is at or right of it; any other turnDelta never meets it.
               switch(this.moveMapper.turnDelta) {
               case -5:
                  if (((Sprite)this.sprite).posX <= GameUtil.parseInt(pos[0])) {
                     ++this.progress;
                     this.waiting = true;
                  }
                  break;
               case 5:
                  if (((Sprite)this.sprite).posX >= GameUtil.parseInt(pos[0])) {
                     ++this.progress;
                     this.waiting = true;
                  }
               }

               // The sprite moves by the mover's offsets on every check until waiting is set,
               // including the check in which the target is reached.
               this.sprite.moveBy(this.moveMapper.getX(), this.moveMapper.getY());
            } else if (conditions[i].startsWith("act") && this.sprite.getStepCount(0) > 0) {
               ++this.progress;
            }
         }
      }

      // Example: "x>100&f==3" gives two conditions, so both must hold in the same check, such as
      // posX 120 and frame 3.
      if (this.progress >= conditions.length) {
         return true;
      } else {
         return false;
      }
   }

   // Operators: ">", ">=", "<", "<=", "<>", "==" (value, fLast or fFrist); a single "=x,y" moves the sprite.
   private final boolean checkCondition(String s, int value) {
      // Two-character operators are tested on the second character first, so ">=5" reads its
      // number from index 2 and ">5" reads it from index 1.
      if (s.startsWith(">")) {
         if (s.startsWith("=", 1)) {
            if (value >= GameUtil.parseInt(s.substring(2))) {
               return true;
            }
         } else if (value > GameUtil.parseInt(s.substring(1))) {
            return true;
         }
      } else {
         String[] coords;
         if (s.startsWith("<")) {
            if (s.startsWith(">", 1)) {
               if (value != GameUtil.parseInt(s.substring(2))) {
                  return true;
               }
            } else if (s.startsWith("=", 1)) {
               if (value <= GameUtil.parseInt(s.substring(2))) {
                  return true;
               }
            } else if (value < GameUtil.parseInt(s.substring(1))) {
               return true;
            }
         } else if (s.startsWith("=")) {
            // A single "=" is not a comparison: "=4,-2" moves the sprite by (4, -2) and always
            // passes.
            if (!s.startsWith("=", 1)) {
               coords = GameUtil.split(s.substring(1), ",");
               this.sprite.moveBy(GameUtil.parseInt(coords[0]), GameUtil.parseInt(coords[1]));
               return true;
            }

            // fLast passes at or past the last frame index (frame count minus one); fFrist passes
            // only at frame 0.
            if (s.substring(2).equals("fLast")) {
               if (value >= this.sprite.getFrameCount() - 1) {
                  return true;
               }
            } else if (s.substring(2).equals("fFrist")) {
               if (value == 0) {
                  return true;
               }
            } else if (value == GameUtil.parseInt(s.substring(2))) {
               return true;
            }
         }
      }

      // Any other text, including one with no known operator, fails.
      return false;
   }

   public final void setPosition(int x, int y) {
      this.sprite.setPosition(x, y);
   }

   public final int getStepTime() {
      return this.sprite.getTime();
   }

   /**
    * Every player reports layer -1.
    */
   public final int getLayer() {
      return -1;
   }

   public final boolean isFinished() {
      return this.finished;
   }
}
