/*
 * Builds a TileMap from a binary map resource. loadMap reads the header, the placed scenery
 * elements and up to three tile layers, passing each element to placeElement. That method sends
 * static pieces of kind 0 to the host SpriteLayer, static pieces of kind 2 to the tile map, and
 * animated pieces of kind 1 to both the tile map and the sprites array. Map numbers are 1-based
 * indexes into mapFiles, whose second column is the name getMapName returns.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader
{
  private int mapId;
  public TileMap tileMap;
  /**
   * Map size in pixels: tiles times 16.
   */
  public int pixelWidth;
  public int pixelHeight;
  /**
   * Each row holds a data file and a display name; several names reuse one file, such as the rows
   * using mingtianbei.bin.
   */
  private static String[][] mapFiles = { { "chuxiangdadian.bin", "楚湘仙宗大殿" }, { "xianduo.bin", "楚湘仙宗" }, { "qitiantai.bin", "启天台" }, { "shangjiao.bin", "山脚" }, { "houshang.bin", "后山" }, { "houshangmidao1.bin", "后山密道一" }, { "houshangmidao2.bin", "后山密道二" }, { "kunlunjiaodi.bin", "昆仑脚底" }, { "kunlunxueshang.bin", "昆仑雪山" }, { "kunlunjueding.bin", "昆仑绝顶" }, { "xikunlunjiaodi.bin", "西昆仑脚底" }, { "xikunlunxueshang1.bin", "西昆仑雪山一" }, { "xikunlunjueding.bin", "西昆仑绝顶" }, { "mingtianbei.bin", "闵天碑" }, { "wushanghangci.bin", "无上寒池" }, { "tianquanlu.bin", "天泉路" }, { "qilingya.bin", "麒麟崖" }, { "xiepusamiao.bin", "邪菩萨庙" }, { "xiepusata1.bin", "邪菩萨塔一" }, { "daxiongbaodian.bin", "大雄宝殿" }, { "mochougu.bin", "莫愁谷" }, { "mochougushilei.bin", "莫愁谷室内" }, { "wohucheng.bin", "卧虎城" }, { "dizifang.bin", "弟子房" }, { "liuyundian.bin", "流云殿" }, { "xiepusata2.bin", "邪菩萨塔二" }, { "xiepusata1.bin", "邪菩萨塔三" }, { "xiepusata2.bin", "邪菩萨塔四" }, { "ruhuaju.bin", "如花民居" }, { "dizifang.bin", "唐掌柜屋" }, { "haozhemingju.bin", "黄浩泽民居" }, { "liuyundian.bin", "酒楼" }, { "houshangmidao1.bin", "碧落玄黄洞一" }, { "houshangmidao2.bin", "碧落玄黄洞二" }, { "xikunlunxueshang2.bin", "西昆仑雪山二" }, { "xiaoditu.bin", "小地图" }, { "shijieditu.bin", "世界地图" }, { "xikunlunjiaodi.bin", "昆仑山麓" }, { "mingtianbei.bin", "羽毛层" }, { "mingtianbei.bin", "大凶层" }, { "mingtianbei.bin", "再凶层" }, { "mingtianbei.bin", "无声层" }, { "mingtianbei.bin", "嗜血层" }, { "mingtianbei.bin", "石化层" }, { "mingtianbei.bin", "血色修道院" }, { "mingtianbei.bin", "时光之穴" }, { "mingtianbei.bin", "无限佛光" }, { "mingtianbei.bin", "太阳井" }, { "mingtianbei.bin", "曙光泊岸" } };
  /**
   * Animated elements from placeElement, at most 17; spriteCount is the next free slot.
   */
  public ImageSprite[] sprites;
  private int spriteCount;
  /**
   * One row per element kind 0, 1 and 2; an element's stored id indexes its kind's row.
   */
  private final String[][] elementNames = { { "wuDing", "tingDing", "ta" }, { "hudieA", "denglong", "huopen", "luoye", "dengzhu", "qizhi", "yuA", "denglongzhu", "huomiao", "mao", "zoudongdemao", "yuB", "hudieB" }, { "fangzi", "qitiantai", "mofangzi", "pingfeng" } };

  private MapLoader()
  {
    this.sprites = new ImageSprite[17];
  }

  public static final MapLoader loadMap(int mapNum, SpriteLayer host)
  {
    try {
      // Map number 1 reads the first row.
      InputStream input = "".getClass().getResourceAsStream("/res/map/data/" + mapFiles[(mapNum - 1)][0]);
      if (input == null) {
        throw new IOException("该文件不存在!");
      }
      // The whole resource is read into memory and then parsed in the order below.
      byte[] bt = new byte[input.available()];
      input.read(bt);
      input.close();
      ByteArrayInputStream bais = new ByteArrayInputStream(bt);
      DataInputStream dis = new DataInputStream(bais);

      MapLoader map = new MapLoader();
      // Leading byte and string are read only to skip them.
      dis.readByte();
      map.mapId = mapNum;
      dis.readUTF();
      // Map width and height are counted in tiles.
      short mapWidth = dis.readShort();
      short mapHeight = dis.readShort();
      Image tileset = Image.createImage("/res/map/image/" + dis.readUTF());
      map.tileMap = new TileMap(mapWidth, mapHeight, tileset);
      byte elementCount = dis.readByte();

      for (int i = 0; i < elementCount; i++) {
        byte type = dis.readByte();
        byte n = dis.readByte();
        // positions are stored with an offset of 500
        int x = dis.readShort() - 500;
        // A stored 480 becomes -20, so elements can start beyond the left or top edge.
        int y = dis.readShort() - 500;
        boolean add = dis.readBoolean();
        short id = dis.readShort();

        // The second byte becomes placeElement's mode, the flag its twin switch and the id its
        // index into elementNames.
        map.placeElement(host, type, n, x, y, add, id);
      }
      boolean isClear = dis.readBoolean();

      if (isClear) {
        host.loadOverlay(GameUtil.readBytes("/res/map/data/yun.bin"));
      }
      // Each stored layer is mapHeight rows of mapWidth shorts, row by row; the third array exists
      // only when more than two layers are stored.
      byte loadCount = dis.readByte();
      short[][] layerBottom = new short[mapHeight][mapWidth];
      short[][] layerTop = new short[mapHeight][mapWidth];
      short[][] layerAny = null;
      if (loadCount > 2) {
        layerAny = new short[mapHeight][mapWidth];
      }
      for (int i = 0; i < loadCount; i++) {
        for (int y = 0; y < mapHeight; y++)
          for (int x = 0; x < mapWidth; x++)
            switch (i) {
            case 0:
              layerBottom[y][x] = dis.readShort();
              break;
            case 1:
              layerTop[y][x] = dis.readShort();
              break;
            case 2:
              layerAny[y][x] = dis.readShort();
            }
      }
      // Stored layer 0 goes to slot 1, layer 1 to slot 3 and the optional layer 2 to slot 2.
      map.tileMap.setLayer(layerBottom, (byte)1);
      map.tileMap.setLayer(layerTop, (byte)3);
      if (layerAny != null) {
        map.tileMap.setLayer(layerAny, (byte)2);
      }
      map.pixelWidth = (mapWidth * 16);
      map.pixelHeight = (mapHeight * 16);
      dis.close();
      bais.close();

      // The file buffer is no longer referenced, and a collection is requested before the map is
      // used.
      Runtime.getRuntime().gc();
      return map;
    } catch (IOException ex) {
      ex.printStackTrace();
    }return null;
  }

  private final void placeElement(SpriteLayer host, int kind, int mode, int n, int m, boolean twin, short level) {
    String spr = "/res/map/element/";
    String img = null;
    int setx = n;
    int sety = m;
    // mode 1 gives the position in 16-pixel tiles
    if (mode == 1) {
      // A stored 3,5 in mode 1 gives pixel position 48,80.
      setx = n * 16;
      sety = m * 16;
    }
    ImageSprite imageSprite;
    switch (kind) {
    // Kind 0: a plain image given to the host; twin adds a second copy with frame 2 placed one
    // image width to the right.
    case 0:
      img = spr + this.elementNames[0][level] + ".png";
      Image current = GameUtil.loadImage(img);
      Sprite sprite = new Sprite(current, current.getWidth(), current.getHeight());
      sprite.setPosition(setx, sety);
      host.addPending(sprite);
      if (twin) {
        sprite = new Sprite(current, current.getWidth(), current.getHeight());
        sprite.setFrame(2);
        sprite.setPosition(setx + sprite.getWidth(), sety);
        host.addPending(sprite);
      }
      break;
    case 1:
      // yuB and hudieB reuse the A images but keep their own .anim files.
      if (this.elementNames[1][level].equals("yuB"))
        current = GameUtil.loadImage(spr + "yuA" + ".png");
      else if (this.elementNames[1][level].equals("hudieB"))
        current = GameUtil.loadImage(spr + "hudieA" + ".png");
      else {
        current = GameUtil.loadImage(spr + this.elementNames[1][level] + ".png");
      }
      imageSprite = new ImageSprite(spr + this.elementNames[1][level] + ".anim", current);
      imageSprite.setPosition(setx, sety);
      imageSprite.elementId = level;
      if (this.elementNames[1][level].equals("denglongzhu")) {
        // This lamp is raised by the difference between its anchor Y and its height.
        imageSprite.setPosition(setx, sety - (imageSprite.getAnchorY(0, 0) - imageSprite.height));
      }
      this.sprites[this.spriteCount] = imageSprite;
      this.spriteCount += 1;
      this.tileMap.addSprite(imageSprite, true);
      break;
    // Kind 2 works like kind 0, but its sprites go into the tile map instead of the host.
    case 2:
      img = spr + this.elementNames[2][level] + ".png";
      current = GameUtil.loadImage(img);
      sprite = new Sprite(current, current.getWidth(), current.getHeight());
      sprite.setPosition(setx, sety);
      this.tileMap.addSprite(sprite);
      if (twin) {
        sprite = new Sprite(current, current.getWidth(), current.getHeight());
        sprite.setFrame(2);
        sprite.setPosition(setx + sprite.getWidth(), sety);
        this.tileMap.addSprite(sprite);
      }
    }
  }

  public final String getMapName()
  {
    // Valid only after loadMap has set mapId.
    return mapFiles[(this.mapId - 1)][1];
  }

  // Puts a sprite on the map (films add their actors and effects): the tile map draws it with the
  // hero and the NPCs, sorted by foot.
  public final void add(Sprite sprite)
  {
    this.tileMap.addSprite(sprite);
  }

  public final void remove(Sprite sprite)
  {
    this.tileMap.remove(sprite);
  }
}
