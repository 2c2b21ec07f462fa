/*
 * Loads a state table from a text resource: its "type" key picks one of three parsers, and each
 * fills per-state parallel arrays of actions, conditions, arguments, flags and texts, with one
 * entry per transition. The count for state s is read from key "t" followed by s, and transition j
 * from key s followed by j, as a five-field list. The type of the last file loaded stays in the
 * static field type. Mission tables always have six states and carry mission ids instead of a
 * toState list.
 */
package unnamed;

public final class TransitionTable {
   public int[][] actions;
   public int[][] conditions;
   public int[][] arguments;
   public int[][] flags;
   public String[][] texts;
   /**
    * Left null when the file's toState value is "false".
    */
   public int[] toState;
   public int missionId;
   /**
    * -1 unless a mission file gives completeMID; getMissionId likewise with getMID.
    */
   public int completeMissionId;
   public int getMissionId;
   public int count;
   /**
    * 0 for state tables, 1 for sequences, 2 for missions.
    */
   public int kind;
   /**
    * Static, so every load overwrites it; it reflects the last file loaded, not a given table.
    */
   public static int type;

   // The battle speech bubble (CommandDispatcher.setTalk) fills these, [page][line], with
   // texts; it uses none of the talk fields above.
   public int current;
   public int pageCount;
   public int[][] positions;
   public int[][] styles;
   public int[][] delays;
   public int[][] portraits;
   public Object options;

   /**
    * Both mission ids start at -1; only parseMission may overwrite them.
    */
   public TransitionTable() {
      this.completeMissionId = -1;
      this.getMissionId = -1;
   }

   /**
    * Types 0, 3 and 100 parse as states, 1 and 4 as a sequence, and 2 as a mission; any other type
    * returns null.
    */
   public static final TransitionTable load(String path) {
      ResourceLoader reader;
      type = (reader = ResourceLoader.open(path)).readInt("type");
      switch(type) {
      case 0:
      case 3:
      case 100:
         return parseStates(reader);
      case 1:
      case 4:
         return parseSequence(reader);
      case 2:
         return parseMission(reader);
      default:
         return null;
      }
   }

   /**
    * Example: count 2 with t0 = 1 reads one transition from key "00", whose fields are action,
    * condition, argument, flag and text. The first four fields go through Integer.parseInt, which
    * throws on text that is not a number.
    */
   public static final TransitionTable parseStates(ResourceLoader reader) {
      int i = 0;
      int count = reader.readInt("count");
      TransitionTable table = new TransitionTable();
      table.kind = 0;
      table.count = count;
      table.actions = new int[count][];
      table.conditions = new int[count][];
      table.arguments = new int[count][];
      table.flags = new int[count][];
      table.texts = new String[count][];
      if (!reader.getString("toState").equals("false")) {
         table.toState = reader.getIntArray("toState");
      }

      int state;
      for(state = 0; state < count; ++state) {
         int transitionCount = reader.readInt(new StringBuffer().append("t").append(state).toString());
         table.actions[state] = new int[transitionCount];
         table.actions[state] = new int[transitionCount];
         table.conditions[state] = new int[transitionCount];
         table.arguments[state] = new int[transitionCount];
         table.flags[state] = new int[transitionCount];
         table.texts[state] = new String[transitionCount];

         for(int index = 0; index < transitionCount; ++index) {
            String[] fields = reader.getList(new StringBuffer().append("").append(state).append(index).toString());
            table.actions[state][index] = Integer.parseInt(fields[0]);
            table.conditions[state][index] = Integer.parseInt(fields[1]);
            table.arguments[state][index] = Integer.parseInt(fields[2]);
            table.flags[state][index] = Integer.parseInt(fields[3]);
            table.texts[state][index] = fields[4];
         }
      }

      return table;
   }

   /**
    * Reads the same layout as parseStates; only kind differs (1).
    */
   public static final TransitionTable parseSequence(ResourceLoader reader) {
      int i = 0;
      int count = reader.readInt("count");
      TransitionTable table = new TransitionTable();
      table.kind = 1;
      table.count = count;
      table.actions = new int[count][];
      table.conditions = new int[count][];
      table.arguments = new int[count][];
      table.flags = new int[count][];
      table.texts = new String[count][];
      if (!reader.getString("toState").equals("false")) {
         table.toState = reader.getIntArray("toState");
      }

      int state;
      for(state = 0; state < count; ++state) {
         int transitionCount = reader.readInt(new StringBuffer().append("t").append(state).toString());
         table.actions[state] = new int[transitionCount];
         table.actions[state] = new int[transitionCount];
         table.conditions[state] = new int[transitionCount];
         table.arguments[state] = new int[transitionCount];
         table.flags[state] = new int[transitionCount];
         table.texts[state] = new String[transitionCount];

         for(int index = 0; index < transitionCount; ++index) {
            String[] fields = reader.getList(new StringBuffer().append("").append(state).append(index).toString());
            table.actions[state][index] = Integer.parseInt(fields[0]);
            table.conditions[state][index] = Integer.parseInt(fields[1]);
            table.arguments[state][index] = Integer.parseInt(fields[2]);
            table.flags[state][index] = Integer.parseInt(fields[3]);
            table.texts[state][index] = fields[4];
         }
      }

      return table;
   }

   /**
    * Reads mID, then completeMID and getMID unless either is "false", then the fixed states t0 to
    * t5 with the same per-transition layout; no count or toState key is read.
    */
   public static final TransitionTable parseMission(ResourceLoader reader) {
      int i = 0;
      TransitionTable table = new TransitionTable();
      table.missionId = reader.readInt("mID");
      if (!reader.getString("completeMID").equals("false")) {
         table.completeMissionId = reader.readInt("completeMID");
      }

      if (!reader.getString("getMID").equals("false")) {
         table.getMissionId = reader.readInt("getMID");
      }

      int state;
      table.kind = 2;
      table.count = 6;
      table.actions = new int[6][];
      table.conditions = new int[6][];
      table.arguments = new int[6][];
      table.flags = new int[6][];
      table.texts = new String[6][];

      for(state = 0; state < 6; ++state) {
         int transitionCount = reader.readInt(new StringBuffer().append("t").append(state).toString());
         table.actions[state] = new int[transitionCount];
         table.actions[state] = new int[transitionCount];
         table.conditions[state] = new int[transitionCount];
         table.arguments[state] = new int[transitionCount];
         table.flags[state] = new int[transitionCount];
         table.texts[state] = new String[transitionCount];

         for(int index = 0; index < transitionCount; ++index) {
            String[] fields = reader.getList(new StringBuffer().append("").append(state).append(index).toString());
            table.actions[state][index] = Integer.parseInt(fields[0]);
            table.conditions[state][index] = Integer.parseInt(fields[1]);
            table.arguments[state][index] = Integer.parseInt(fields[2]);
            table.flags[state][index] = Integer.parseInt(fields[3]);
            table.texts[state][index] = fields[4];
         }
      }

      return table;
   }
}
