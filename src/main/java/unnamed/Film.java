package unnamed;

/**
 * Film entry; only some of the constructor's arguments are stored, and requiredId holds
 * getMissionId.
 */
public final class Film {
   public int scriptId;
   public int requiredId;
   public int mapId;
   public int[] bounds;
   public int minLevel;
   public int filmId;
   // The film's type; the world animates some director effects for kinds 1, 2 and 15.
   public int kind;

   public Film(int type, int scriptId, int specificIdValue, int sceneId, int getMissionId, int completeMissionId, int[] rect, int level, int filmId, int gamebuy) {
      this.scriptId = scriptId;
      this.requiredId = getMissionId;
      this.mapId = sceneId;
      this.bounds = rect;
      this.minLevel = level;
      this.filmId = filmId;
      this.kind = type;
   }

   /**
    * Reads film<filmId>.txt in key order; "senceID" is the key as it appears in the file.
    */
   public static final Film load(int filmId) {
      ResourceLoader reader;
      int type = (reader = ResourceLoader.open(new StringBuffer().append("/res/film/film").append(filmId).append(".txt").toString())).readInt("type");
      int scriptId = reader.readInt("scriptID");
      int specificId = reader.readInt("specificID");
      int sceneId = reader.readInt("senceID");
      int getMissionId = reader.readInt("getMissionID");
      int completeMissionId = reader.readInt("completeID");
      int[] rect = reader.getIntArray("rect");
      int level = reader.readInt("level");
      int gamebuy = reader.readInt("gamebuy");
      return new Film(type, scriptId, specificId, sceneId, getMissionId, completeMissionId, rect, level, filmId, gamebuy);
   }
}
