/*
 * Builds a Mission from the text resource task<missionId>.txt by reading its keys one after
 * another. The two-entry "name" list fills name and text, non-zero categories add an NPC
 * placement, and four optional goods keys fill tables. Each goods key holds a flat list of
 * integers regrouped into rows of three; the literal value "false" marks the key as absent and
 * leaves that table null. Several keys are read and their values discarded.
 */
package unnamed;

public final class Mission extends Item {
   public int exp;
   public int loop;
   public int missType;
   public int money;
   public int talkNpcId;
   public int npcId;
   public int npcIndex;
   public int[][] taskGoods;
   public int[][] prizeGoods;
   public int[][] needGoods;
   public int[][] needEquipment;

   public static final Mission load(int missionId) {
      ResourceLoader resource = ResourceLoader.open(new StringBuffer().append("/res/data/mission/task").append(missionId).append(".txt").toString());
      Mission mission = new Mission();
      mission.category = resource.readInt("type");
      mission.missType = resource.readInt("missType");
      String[] strings = resource.getList("name");
      mission.name = strings[0];
      mission.text = strings[1];
      mission.id = resource.readInt("id");
      resource.readInt("talk");
      mission.exp = resource.readInt("exp");
      mission.money = resource.readInt("money");
      mission.loop = resource.readInt("loop");

      int[] values;
      // Category 0 entries carry filmID and taskID, which are read but not kept; any other
      // category gives a two-value npc list: npc id first, then npc index.
      if (mission.category == 0) {
         resource.readInt("filmID");
         resource.readInt("taskID");
      } else {
         values = resource.getIntArray("npc");
         mission.npcId = values[0];
         mission.npcIndex = values[1];
      }

      // Example: a list of 7 values gives 7 / 3 = 2 rows; the seventh value is dropped by the
      // integer division. The three tables below follow the same rule.
      if (!resource.getString("taskGoods").equals("false")) {
         values = resource.getIntArray("taskGoods");
         mission.taskGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.taskGoods.length; ++i) {
            mission.taskGoods[i][0] = values[i * 3 + 0];
            mission.taskGoods[i][1] = values[i * 3 + 1];
            mission.taskGoods[i][2] = values[i * 3 + 2];
         }
      }

      if (!resource.getString("needGoods").equals("false")) {
         values = resource.getIntArray("needGoods");
         mission.needGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.needGoods.length; ++i) {
            mission.needGoods[i][0] = values[i * 3 + 0];
            mission.needGoods[i][1] = values[i * 3 + 1];
            mission.needGoods[i][2] = values[i * 3 + 2];
         }
      }

      if (!resource.getString("needEQMent").equals("false")) {
         values = resource.getIntArray("needEQMent");
         mission.needEquipment = new int[values.length / 3][3];

         for(int i = 0; i < mission.needEquipment.length; ++i) {
            mission.needEquipment[i][0] = values[i * 3 + 0];
            mission.needEquipment[i][1] = values[i * 3 + 1];
            mission.needEquipment[i][2] = values[i * 3 + 2];
         }
      }

      if (!resource.getString("prizeGoods").equals("false")) {
         values = resource.getIntArray("prizeGoods");
         mission.prizeGoods = new int[values.length / 3][3];

         for(int i = 0; i < mission.prizeGoods.length; ++i) {
            mission.prizeGoods[i][0] = values[i * 3 + 0];
            mission.prizeGoods[i][1] = values[i * 3 + 1];
            mission.prizeGoods[i][2] = values[i * 3 + 2];
         }
      }

      // Only missType 0 stores its extra key (talkNpcId). Types 5 to 8 and 10 read their own key
      // and discard the value, and every other type reads nothing more.
      switch(mission.missType) {
      case 0:
         mission.talkNpcId = resource.readInt("talkNpcId");
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 9:
      default:
         break;
      case 5:
         resource.readInt("bossId");
         break;
      case 6:
         resource.readInt("foundNpcID");
         break;
      case 7:
         resource.readInt("screenId");
         break;
      case 8:
         resource.getIntArray("dressEQMent");
         break;
      case 10:
         resource.getIntArray("skill");
      }

      return mission;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Returns this mission itself, whatever the state.
    */
   public final Item resolve(int state) {
      return this;
   }
}
