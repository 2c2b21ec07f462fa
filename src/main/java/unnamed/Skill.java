/*
 * Holds a skill's stats and builds its description text. The static label helpers map element,
 * range, type and level indexes to display text, falling back to an empty string (or, for
 * elements, the last label) on unknown values. describe uses the role's level of this skill and
 * ends with the text of the skill ItemManager finds for this id, while copyWithProficiency stores
 * describeHeader's output as the copy's text. computeDamage scales baseValue by the role's stats
 * and the skill level, and getNextSkill yields a fresh copy of the follow-up skill once
 * proficiency is full.
 */
package unnamed;

public final class Skill extends Item {
   public int proficiencyGain;
   public int baseValue;
   public int range;
   public int power;
   public int proficiency;
   public int maxProficiency;
   public int level;
   public int elementType;
   /**
    * Only nextSkillIndex is used to look up the follow-up skill; this value is just carried into
    * copies.
    */
   public int nextSkillId;
   public int nextSkillIndex;
   /**
    * Copies share this array by reference.
    */
   public int[][] effects;

   public Skill() {
      this.range = 0;
      this.elementType = 0;
   }

   /**
    * Indexes 1 to 3 have their own labels; 4 and every other value give the same fallback label.
    */
   public static final String elementName(int index) {
      switch(index) {
      case 1:
         return "元素：自然系。";
      case 2:
         return "元素：水系。";
      case 3:
         return "元素：火系。";
      case 4:
         return "元素：无。";
      default:
         return "元素：无。";
      }
   }

   /**
    * 0, 1 and 2 have labels; any other value gives an empty string, as in typeName and levelName.
    */
   public static final String rangeName(int index) {
      switch(index) {
      case 0:
         return "单体。";
      case 1:
         return "双体。";
      case 2:
         return "全体。";
      default:
         return "";
      }
   }

   public static final String typeName(int index) {
      switch(index) {
      case 1:
         return "攻击型技能。";
      case 2:
         return "辅助型技能。";
      case 3:
         return "攻击辅助型技能。";
      default:
         return "";
      }
   }

   public static final String levelName(int index) {
      switch(index) {
      case 1:
         return "初级";
      case 2:
         return "中级";
      case 3:
         return "高级";
      default:
         return "";
      }
   }

   /**
    * The proficiency line (current/max) appears only while the role's level of this skill is 1 or
    * 2, and the base value line only when it is positive. The closing text comes from the skill
    * ItemManager finds for this id, not from this object's text.
    */
   public final String describe(Role role) {
      StringBuffer text = new StringBuffer();
      int level;
      if ((level = role.getSkillLevel(this.id)) > 0 && level < 3) {
         text.append(new StringBuffer().append("熟练度:").append(this.proficiency).append("/").append(this.maxProficiency).append("\n").toString());
      }

      text.append(new StringBuffer().append("类型:").append(typeName(this.category)).append("\n").toString());
      text.append(new StringBuffer().append("范围:").append(rangeName(this.range)).append("\n").toString());
      text.append(new StringBuffer().append("技能").append(elementName(this.elementType)).append("\n").toString());
      text.append(new StringBuffer().append("消耗灵力:").append(this.power).append("\n").toString());
      if (this.baseValue > 0) {
         text.append(new StringBuffer().append("基本效果值:").append(this.baseValue).append("\n").toString());
      }

      text.append(ItemManager.findSkill(this.id).text);
      return text.toString();
   }

   /**
    * Like describe, but headed by the name and its level label, with no type or proficiency line,
    * and ending with this skill's own text.
    */
   private final String describeHeader() {
      StringBuffer text = new StringBuffer();
      text.append(new StringBuffer().append(this.name).append("(").append(levelName(this.level)).append(")").append("：\n").toString());
      text.append(new StringBuffer().append("范围:").append(rangeName(this.range)).append("\n").toString());
      text.append(new StringBuffer().append("技能").append(elementName(this.elementType)).append("\n").toString());
      text.append(new StringBuffer().append("消耗灵力:").append(this.power).append("\n").toString());
      if (this.baseValue > 0) {
         text.append(new StringBuffer().append("基本效果值:").append(this.baseValue).append("\n").toString());
      }

      text.append(this.text);
      return text.toString();
   }

   /**
    * A skill with level 0 or below gains nothing; otherwise the gain is the proficiencyGain field.
    */
   public final int getProficiencyGain() {
      if (this.level <= 0) {
         return 0;
      } else {
         return this.proficiencyGain;
      }
   }

   /**
    * Integer math: quality 100, spirit 50, baseValue 30 and level 2 give (200 + 50) * 30 * 2 /
    * 1500 = 10, plus 30 = 40. A level of 0 leaves just baseValue.
    */
   public final int computeDamage(Role role) {
     return (role.getQuality() * 2 + role.getSpirit()) * this.baseValue * this.level / 1500 + this.baseValue;
   }

   public final Skill getNextSkill() {
      // Returns null while nextSkillIndex is 0 or proficiency is below maxProficiency; otherwise
      // it returns a copy of the next skill starting at proficiency 0.
      if (this.nextSkillIndex != 0 && this.proficiency >= this.maxProficiency) {
         return ItemManager.findSkill(this.nextSkillIndex).copyWithProficiency(0);
      } else {
         return null;
      }
   }

   /**
    * Builds a new Skill with the given proficiency and every other field taken from this one.
    * effects is shared by reference, and text becomes the full describeHeader output instead of
    * the plain text.
    */
   public final Skill copyWithProficiency(int proficiency) {
      Skill skill = new Skill();
      skill.id = this.id;
      skill.name = this.name;
      skill.category = this.category;
      skill.kind = this.kind;
      skill.text = this.describeHeader();
      skill.elementType = this.elementType;
      skill.icon = this.icon;
      skill.target = this.target;
      skill.effects = this.effects;
      skill.level = this.level;
      skill.power = this.power;
      skill.baseValue = this.baseValue;
      skill.proficiency = proficiency;
      skill.maxProficiency = this.maxProficiency;
      skill.range = this.range;
      skill.proficiencyGain = this.proficiencyGain;
      skill.nextSkillIndex = this.nextSkillIndex;
      skill.nextSkillId = this.nextSkillId;
      skill.range = this.range;
      return skill;
   }
}
