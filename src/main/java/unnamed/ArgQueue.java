package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The script engine for the boss battle scripts (/res/bossN.txt), the victory reward script
 * (/res/hort.txt) and the monster stat formulas. It is given a script (the text, or a resource
 * path starting with '/'), a command set, and the variables; it runs the script when the
 * variables arrive. Commands take their evaluated arguments with next.
 *
 * The language. A script is a list of statements, each a call name(arg, ...), an assignment
 * var = expr, "if cond stmt" with an optional "else stmt", or a block { stmt ... }. A ';' after
 * a statement is optional, and // comments out the rest of the line. Expressions are int
 * literals, true and false, "text", lists [1, 2, [3]], variables, calls and ( ), with the
 * operators (tightest first) unary -, then * / %, + -, < > <= >=, == !=, &&, ||. && and || stop
 * early; == and != compare the values as text; a condition is a bool or an int (non-zero is
 * true). Variable names are not case-sensitive, command names are. The callable names are the
 * built-ins of ScriptFunctions, then those of the command set. Every run starts at the top with
 * the variables the caller gives (a boss script keeps values between rounds with addPath/setPath
 * and setJD). Example:
 *
 *   // boss: set up on the first run, then act every round
 *   if (jieduan == 0) {
 *       addHero([[2, 2], [10, 12]]);
 *       setJD(1);
 *   } else if (count % 3 == 0 && gethp(4) < 100) {
 *       setTalk(4, ["Enough!"]);
 *       randomContor(4, [1]);
 *   } else {
 *       randomAllContor();
 *   }
 */
public final class ArgQueue {
    /**
     * The two tables are parallel and their order is relied on by index. 0 is ||, 1 is &&, 2 and 3
     * are == and !=, 4 to 7 are the comparisons, 8 and 9 are + and -, and 10 to 12 are * / %.
     */
    private static final String[] OPERATORS = {"||", "&&", "==", "!=", "<", ">", "<=", ">=", "+", "-", "*", "/", "%"};
    private static final int[] PRECEDENCE = {1, 2, 3, 3, 4, 4, 4, 4, 5, 5, 6, 6, 6};

    // built-ins first, then the command set given to add
    private final CommandBase[] commandSets = new CommandBase[]{new ScriptFunctions(), null};
    private String script;
    private Hashtable vars;
    private String source;
    private int pos;
    // the current token and its kind: 0 end, 1 number, 2 name, 3 text, 4 operator
    private String token;
    private int kind;
    // false while skipping the branch not taken: the code is parsed but nothing is called
    private boolean running;

    /**
     * Removes and returns the next argument, or null when none is left.
     */
    public static Object next(Vector args) {
        if (args.size() == 0) {
            return null;
        }
        Object arg = args.elementAt(0);
        args.removeElementAt(0);
        return arg;
    }

    public final void add(String script) {
        // A leading '/' marks a resource path, read whole into the script text.
        this.script = script.startsWith("/") ? GameUtil.readText(script) : script;
    }

    public final void add(CommandBase commands) {
        commandSets[1] = commands;
    }

    /**
     * Runs the script with these variables; assignments are stored in the same table.
     */
    public final void add(Hashtable vars) {
        if (script == null) {
            return;
        }
        start(script, vars);
        // Statements run one after another until the text runs out.
        while (kind != 0) {
            statement();
        }
    }

    public final Value evaluate(String expr, Hashtable vars) {
        start(expr, vars);
        // Only one expression is read; any text after it is ignored.
        return expression(1);
    }

    private final void start(String text, Hashtable vars) {
        this.source = text;
        this.vars = vars;
        this.pos = 0;
        // Each run starts out executing, whatever the last run left behind.
        this.running = true;
        nextToken();
    }

    private final void nextToken() {
        int length = source.length();
        char c;
        // Any char at or below ' ' counts as space. A // skips to the newline, which the next pass
        // then skips as space.
        while (pos < length && ((c = source.charAt(pos)) <= ' ' || source.startsWith("//", pos))) {
            if (c == '/') {
                while (pos < length && source.charAt(pos) != '\n') {
                    pos++;
                }
            } else {
                pos++;
            }
        }
        if (pos >= length) {
            kind = 0;
            token = "";
            return;
        }
        int begin = pos;
        c = source.charAt(pos);
        if (c == '"') {
            // Text has no escapes: it ends at the next '"', and the quotes are dropped from the
            // token.
            pos = source.indexOf('"', pos + 1) + 1;
            kind = 3;
            token = source.substring(begin + 1, pos - 1);
            return;
        }
        if (isNameChar(c)) {
            while (pos < length && isNameChar(source.charAt(pos))) {
                pos++;
            }
            // A name-like token that starts with a digit is a number, e.g. "12".
            kind = c >= '0' && c <= '9' ? 1 : 2;
        } else {
            // two-character operators sit at even positions of this string
            int pair = pos + 1 < length ? "==!=<=>=&&||".indexOf(source.substring(pos, pos + 2)) : -1;
            // Only a match at an even index is a real pair. "<=" is found at 4 and takes two
            // chars, but "=!" (from "x=!y") is found at 1 and takes one.
            pos += pair >= 0 && pair % 2 == 0 ? 2 : 1;
            kind = 4;
        }
        token = source.substring(begin, pos);
    }

    private static boolean isNameChar(char c) {
        return c == '_' || c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c > 127;
    }

    private final boolean accept(String s) {
        // A text literal such as ";" or ")" is never taken for punctuation.
        if (kind != 3 && token.equals(s)) {
            nextToken();
            return true;
        }
        return false;
    }

    private final RuntimeException error(String t) {
        return new RuntimeException("script: unexpected '" + t + "' before " + pos);
    }

    private final void statement() {
        if (accept(";")) {
            return;
        }
        if (accept("{")) {
            while (!accept("}")) {
                statement();
            }
            return;
        }
        if (kind == 2 && token.equals("if")) {
            nextToken();
            Value condition = expression(1);
            boolean outer = running;
            // Inside a skipped branch both arms stay skipped, but both are still parsed so the
            // token stream moves past them.
            running = outer && isTrue(condition);
            statement();
            // Because the inner statement takes its own else first, an else belongs to the nearest
            // if.
            if (kind == 2 && token.equals("else")) {
                nextToken();
                running = outer && !isTrue(condition);
                statement();
            }
            running = outer;
            return;
        }
        if (kind == 2) {
            String name = token;
            // The offset just past the name, used to re-read what followed it.
            int after = pos;
            nextToken();
            // "==" is a single token, so "x == 1" as a statement is an expression, not an
            // assignment.
            if (accept("=")) {
                Value value = expression(1);
                if (running) {
                    // Keys are stored lowercased, which is how lookups ignore case.
                    vars.put(name.toLowerCase(), value);
                }
                accept(";");
                return;
            }
            // not an assignment: go back to the name
            pos = after;
            token = name;
            kind = 2;
        }
        expression(1);
        accept(";");
    }

    private final Value expression(int minPrecedence) {
        Value left = unary();
        while (true) {
            int op = -1;
            // Any non-operator token, such as ')' or ',', leaves op at -1 and ends the expression.
            for (int i = 0; kind == 4 && i < OPERATORS.length; i++) {
                if (token.equals(OPERATORS[i])) {
                    op = i;
                }
            }
            // The right side is read at one level tighter, so equal operators group left: 10 - 3 -
            // 2 is (10 - 3) - 2 = 5.
            if (op < 0 || PRECEDENCE[op] < minPrecedence) {
                return left;
            }
            nextToken();
            boolean outer = running;
            // && with a false left side and || with a true one skip the right side
            if (outer && op < 2 && isTrue(left) == (op == 0)) {
                running = false;
                expression(PRECEDENCE[op] + 1);
                running = outer;
                left = new BoolValue(op == 0);
                continue;
            }
            Value right = expression(PRECEDENCE[op] + 1);
            if (running) {
                left = apply(op, left, right);
            }
        }
    }

    private final Value apply(int op, Value a, Value b) {
        if (op < 2) {
            // Here the left side did not decide the result, so the right side's truth is the
            // answer.
            return new BoolValue(isTrue(b));
        }
        if (op < 4) {
            return new BoolValue(a.asString().equals(b.asString()) == (op == 2));
        }
        // The remaining operators need two ints. A bool or text operand throws ClassCastException,
        // and / or % by 0 throws ArithmeticException.
        int x = ((IntBox) a).value;
        int y = ((IntBox) b).value;
        switch (op) {
            case 4:
                return new BoolValue(x < y);
            case 5:
                return new BoolValue(x > y);
            case 6:
                return new BoolValue(x <= y);
            case 7:
                return new BoolValue(x >= y);
            case 8:
                return new IntBox(x + y);
            case 9:
                return new IntBox(x - y);
            case 10:
                return new IntBox(x * y);
            case 11:
                return new IntBox(x / y);
            default:
                return new IntBox(x % y);
        }
    }

    private static boolean isTrue(Value v) {
        // Anything that is not a BoolValue is cast as an int.
        return v instanceof BoolValue ? ((BoolValue) v).value : ((IntBox) v).value != 0;
    }

    private final Value unary() {
        if (accept("-")) {
            Value v = unary();
            // While skipping, operands may be null, so nothing is negated.
            return running ? new IntBox(-((IntBox) v).value) : null;
        }
        String t = token;
        int k = kind;
        if (k == 0) {
            throw error(t);
        }
        nextToken();
        if (k == 1) {
            return new IntBox(t);
        }
        if (k == 3) {
            return new TextNode(t);
        }
        if (k == 2 && (t.equals("true") || t.equals("false"))) {
            return new BoolValue(t);
        }
        if (k == 4 && t.equals("(")) {
            Value v = expression(1);
            if (!accept(")")) {
                throw error(token);
            }
            return v;
        }
        if (k == 4 && t.equals("[")) {
            return new ListBox(arguments("]"));
        }
        if (k != 2) {
            throw error(t);
        }
        if (accept("(")) {
            Vector args = arguments(")");
            // Arguments are always parsed, but the command is called only when running.
            return running ? call(t, args) : null;
        }
        Object value = vars.get(t.toLowerCase());
        // In a skipped branch an unknown variable is not an error; it yields null.
        if (value == null && running) {
            throw new RuntimeException("script: unknown variable " + t);
        }
        return (Value) value;
    }

    private final Vector arguments(String close) {
        Vector values = new Vector();
        // Commas are optional and a trailing one is allowed. "[]" gives an empty list, and running
        // out of text throws from unary.
        while (!accept(close)) {
            values.addElement(expression(1));
            accept(",");
        }
        return values;
    }

    private final Value call(String name, Vector args) {
        // The scan stops at the first empty set. Built-ins come first, so they shadow same-named
        // commands.
        for (int s = 0; s < commandSets.length && commandSets[s] != null; s++) {
            String[] names = commandSets[s].commandNames;
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return commandSets[s].dispatch(args, i);
                }
            }
        }
        throw new RuntimeException("script: unknown command " + name);
    }
}
