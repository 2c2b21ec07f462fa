/*
 * Lays text out into lines that fit a width and draws it as if typed, one more character per
 * drawTyping call, scrolling by a line when the typed lines no longer fit the box height. setText
 * must run before drawTyping, since drawing reads the line tables, font and position it sets;
 * reset clears them for reuse.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {
   public String text;
   public int lineCount;
   private short[] lineEnds;
   private short[] lineStarts;
   private Font font;
   private int currentLine;
   private int firstVisibleLine;
   private int lineHeight;
   private int charsShown;
   private int textLength;
   private int x;
   private int y;
   private int boxHeight;

   public final void reset() {
      this.lineEnds = null;
      this.lineStarts = null;
      this.text = null;
      this.font = null;
      this.currentLine = 0;
      this.firstVisibleLine = 0;
      this.lineHeight = 0;
      this.x = 0;
      this.y = 0;
      this.boxHeight = 0;
      this.charsShown = 0;
      this.textLength = 0;
   }

   /**
    * Splits text into lines that fit maxWidth. lineStarts holds each line's start index and
    * lineEnds its end index. Every line ends at a line break or holds at least one character,
    * so textLength + 1 slots always suffice. Line breaks are skipped by starting the next line one
    * character after them.
    */
   public final void setText(String text, Font font, int textX, int textY, int maxWidth, int boxHeight) {
      Game.log("boxboxbox box box ");
      this.text = text;
      this.font = font;
      this.x = textX;
      this.y = textY;
      this.boxHeight = boxHeight;
      this.textLength = text.length();
      // Two pixels of spacing between lines.
      this.lineHeight = font.getHeight() + 2;
      this.lineStarts = new short[this.textLength + 10];
      this.lineEnds = new short[this.textLength + 10];
      this.lineStarts[0] = 0;
      int line = 0;

      char ch;
      short index = 0;
      while(index < this.textLength)
      {
    	  ch = text.charAt(index);
    	  if (ch != '\r' && ch != '\n')
          {
           // When the span from the line start up to just before index is wider than maxWidth, the
           // line ends one character earlier and the next line starts at that character.
           if (font.substringWidth(text, this.lineStarts[line], index - this.lineStarts[line]) > maxWidth)
           {
              this.lineEnds[line++] = (short) (index - 1);
              this.lineStarts[line] = (short) (index - 1);
           }
    	  }else
    	  {
              this.lineEnds[line++] = index;
              this.lineStarts[line] = (short) (index + 1);
    	  }
    	  ++index;
      }

      // The last line always ends at the text's end. lineCount is the index of that last line, so
      // text that fits one line gives 0.
      this.lineEnds[line] = (short)this.textLength;
      this.lineCount = line;
   }

   /**
    * Shows one more character per call and returns true once every character is shown; later calls
    * keep drawing the full text.
    */
   public final boolean drawTyping(Graphics g, int color) {
      boolean finished = false;
      if (++this.charsShown >= this.textLength) {
         finished = true;
         this.charsShown = this.textLength;
      }

      if (this.charsShown > this.lineEnds[this.currentLine]) {
         ++this.currentLine;
         if (this.lineHeight * (this.currentLine - this.firstVisibleLine + 1) > this.boxHeight) {
            ++this.firstVisibleLine;
         }
      }

      g.setColor(color);
      g.setFont(this.font);

      for(int i = this.firstVisibleLine; i <= this.currentLine; ++i) {
         // Each visible line is cut at charsShown, so the current line shows only typed
         // characters; anchor 20 is TOP | LEFT.
         g.drawSubstring(this.text, this.lineStarts[i], (this.lineEnds[i] < this.charsShown ? this.lineEnds[i] : this.charsShown) - this.lineStarts[i], this.x, this.y + this.lineHeight * (i - this.firstVisibleLine), 20);
      }
      return finished;
   }
}
