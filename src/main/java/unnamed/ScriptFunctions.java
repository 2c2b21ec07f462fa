package unnamed;

import java.util.Vector;

/**
 * ScriptFunctions 类用于定义脚本中可调用的内建函数。
 * 该类继承自 CommandBase，封装了如 print、random、max、mod、abs 等函数的具体实现。
 * 每个函数接收 Vector 类型参数，并返回 Value 类型结果。
 */
public final class ScriptFunctions extends CommandBase {

    /**
     * 构造函数：初始化脚本可用函数名列表。
     */
    public ScriptFunctions() {
        // Position in this array is the index passed to call, so the order must match the switch.
        this.commandNames = new String[]{
                "print", "min", "max", "asize", "abs", "random", "mod", "println", "ssize", "probability","getRand"
        };
    }

    /**
     * 执行函数调用逻辑，根据索引调用对应的函数实现
     * @param args  参数列表
     * @param index 函数索引
     * @return Value 类型结果
     */
    public final Value dispatch(Vector args, int index) {
        switch (index) {
            case 0:
                return this.print(args);
            case 1:
                return this.min(args);
            case 2:
                return this.max(args);
            case 3:
                return this.asize(args);
            case 4:
                return this.abs(args);
            case 5:
                return random(args);
            case 6:
                return this.mod(args);
            case 7:
                return this.println(args);
            case 8:
                return this.ssize(args);
            case 9:
                return this.probability(args);
            case 10:
                return this.getRand(args);
            default:
                // Unknown indices return null.
                return null;
        }
    }

    /**
     * 从列表中随机选择一个元素返回
     * @param vector 参数列表，第一个为 ListBox 类型
     * @return IntBox 类型的随机选中项
     */
    public final IntBox getRand(Vector vector) {
        ListBox list = (ListBox) ArgQueue.next(vector);
        int[] values = new int[list.items.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = ((IntBox) list.items[i]).value;
        }

        return new IntBox(GameUtil.randomElement(values));
    }

    /**
     * 打印函数，仅将参数转为字符串，不做实际输出
     * @param vector 参数列表
     * @return 无返回值
     */
    private final Value print(Vector vector) {
        ((Value) ArgQueue.next(vector)).asString();
        // The argument is converted to a string but nothing is output.
        return null;
    }

    /**
     * 带换行打印函数，将参数输出到日志
     * @param vector 参数列表
     * @return 无返回值
     */
    private final Value println(Vector vector) {
        Value arg;
        // A missing argument is skipped rather than logged.
        String text = (arg = (Value) ArgQueue.next(vector)) == null ? null : arg.asString();
        if (text != null) {
            Game.log(text);
        }

        return null;
    }

    /**
     * 返回两个整数中的最小值
     * @param vector 参数列表
     * @return IntBox 类型
     */
    private final IntBox min(Vector vector) {
        int first = ((IntBox) ArgQueue.next(vector)).value;
        int second = ((IntBox) ArgQueue.next(vector)).value;
        return new IntBox(first > second ? second : first);
    }

    /**
     * 返回两个整数中的最大值
     * @param vector 参数列表
     * @return IntBox 类型
     */
    private final IntBox max(Vector vector) {
        int first = ((IntBox) ArgQueue.next(vector)).value;
        int second = ((IntBox) ArgQueue.next(vector)).value;
        return new IntBox(first > second ? first : second);
    }

    /**
     * 返回列表的元素个数
     * @param vector 参数列表，第一个为 ListBox 类型
     * @return IntBox 类型，表示列表长度
     */
    private final IntBox asize(Vector vector) {
        ListBox list = (ListBox) ArgQueue.next(vector);
        return new IntBox(list.items.length);
    }

    /**
     * 返回绝对值
     * @param vector 参数列表
     * @return IntBox 类型，绝对值结果
     */
    private final IntBox abs(Vector vector) {
        int number = ((IntBox) ArgQueue.next(vector)).value;
        // Math.abs(Integer.MIN_VALUE) stays negative.
        return new IntBox(Math.abs(number));
    }

    /**
     * 从区间中随机返回一个整数
     * @param vector 参数列表，可有一个或两个参数组成区间
     * @return IntBox 类型
     */
    public static final Value random(Vector vector) {
        int first = ((IntBox) ArgQueue.next(vector)).value;
        Object secondArg;
        // With no second argument, or a second argument of 0, this uses GameUtil.random(first) instead
        // of a range.
        int second = (secondArg = ArgQueue.next(vector)) != null ? ((IntBox) secondArg).value : 0;
        return new IntBox(second != 0 ? GameUtil.randomRange(first, second) : GameUtil.random(first));
    }

    /**
     * 返回取余结果
     * @param vector 参数列表
     * @return IntBox 类型
     */
    private final IntBox mod(Vector vector) {
        int dividend = ((IntBox) ArgQueue.next(vector)).value;
        int divisor = ((IntBox) ArgQueue.next(vector)).value;
        // A divisor of 0 throws ArithmeticException; the result takes the dividend's sign, so -7
        // mod 3 gives -1.
        return new IntBox(dividend % divisor);
    }

    /**
     * 返回字符串的长度
     * @param vector 参数列表，第一个为字符串
     * @return IntBox 类型，字符串长度
     */
    private final IntBox ssize(Vector vector) {
        // The argument must be non-null, because toString is called on it.
        String text = ArgQueue.next(vector).toString();
        return new IntBox(text.length());
    }

    /**
     * 判断是否满足概率条件
     * @param vector 参数列表，一个整数表示命中的概率
     * @return BoolValue 类型，表示是否命中
     */
    private final BoolValue probability(Vector vector) {
        int chance = ((IntBox) ArgQueue.next(vector)).value;
        return new BoolValue(GameUtil.rollChance(chance));
    }

}
