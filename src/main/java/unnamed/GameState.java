package unnamed;

import java.util.Vector;

/**
 * GameState 是一个通用的游戏状态栈管理类。
 * 功能：
 * 1. 管理当前状态入栈与出栈。
 * 2. 进入初始状态时调用子类实现的 enter() 方法（在构造时调用）。
 * 3. 每次界面刷新调用 paint()，每帧逻辑更新调用 update()。
 * 4. handleKeyPressed() 默认不处理按键，通过 pushState/popState 控制状态切换。
 */
public abstract class GameState implements GameScene {

    // 游戏主状态引用，可获取玩家数据、进度等
    public Game game;

    // 状态栈（每一项存放一个 int[]，分别是状态类型与当前索引）
    public Vector stack;

    // 当前选中项的索引
    public int selectedIndex = -1;

    // 游戏的物品管理器
    public ItemManager world;

    // 初始状态类型
    public int startIndex;

    /**
     * 每个状态需要实现的初始化方法
     * @param stateType 状态类型（自定义）
     * @param index 状态附带数据，如选中项或页数等
     */
    public abstract void enter(int stateType, int index);

    /**
     * 每个状态需要实现的退出方法
     */
    public abstract void exit();

    // 构造函数：设置状态起始点并立即进入
    public GameState(Game gameRef, int startType) {
        this.startIndex = startType;
        this.game = gameRef;
        this.world = gameRef.itemManager;
        // enter runs inside the base constructor, before any subclass field initialisers have run.
        enterStart();
    }

    // 进入初始状态（构造时调用）
    private final void enterStart() {
        enter(startIndex, 0);
    }

    /**
     * 将当前状态压入栈中，常用于跳转菜单或地图
     * @param stateType 状态类型
     * @param index 当前状态的选中项或页数等
     */
    public final void pushState(int stateType, int index) {
        if (stack == null) {
            stack = new Vector(1, 1);
        }
        int[] state = new int[]{stateType, index};
        stack.addElement(state);
    }

    /**
     * 弹出上一个状态并返回（适用于从菜单返回上级菜单）
     */
    public final void popState() {
        // pushState must run first, because stack is created only there.
        if (stack.size() > 1) {
            int[] lastState = (int[]) stack.elementAt(stack.size() - 1);
            // The stored state is entered before its entry is removed; with one entry left, the
            // state exits instead.
            enter(lastState[0], lastState[1]); // 重新进入上一个状态
            stack.removeElementAt(stack.size() - 1);
        } else if (stack.size() == 1) {
            exit(); // 只剩一个，直接退出
        }
    }

    /**
     * 按键事件处理，不处理任何按键，返回 false
     * @param keyCode 按键编码
     * @return 总是 false
     */
    public final boolean handleKeyPressed(int keyCode) {
        // Always returns false.
        return false;
    }

    // 更新函数，不做任何处理
    public final void update() {}
}
