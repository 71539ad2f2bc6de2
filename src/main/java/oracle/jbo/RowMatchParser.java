/*
 * Splits a where clause into tokens once, in the constructor, then evaluates them against one row
 * by recursive descent: matches calls or, which calls and, then not, then comparison, then
 * operand. All of these advance the shared cursor mPos over mTokens. Each operand becomes a
 * literal, a bind value from the RowMatch or a value of the row's attribute, and mPositional
 * numbers each "?" in the order it appears.
 */
package oracle.jbo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Pattern;

import oracle.jbo.domain.TypeFactory;
import oracle.jbo.server.QueryCollection;
import oracle.jbo.server.ViewRowImpl;

/**
 * Evaluates the where clause of a RowMatch against one row (see RowMatch for the grammar).
 */
class RowMatchParser
{
  /**
   * The alternatives are tried in order, so two-character operators come before single ones and
   * numbers before words, and a quoted text may hold a doubled quote; "Deptno >= 20 AND Loc LIKE
   * 'B%'" gives Deptno, >=, 20, AND, Loc, LIKE, 'B%'.
   */
  private static final Pattern TOKEN =
    Pattern.compile("\\s*('(?:[^']|'')*'|<>|!=|<=|>=|[=<>(),?]|:[\\w$]+|-?\\d+(?:\\.\\d+)?|[\\w$#.]+)");

  private final RowMatch mMatch;
  private final Row mRow;
  private final ArrayList mTokens = new ArrayList();
  private int mPos;
  private int mPositional;

  RowMatchParser(RowMatch match, String whereClause, Row row)
  {
    mMatch = match;
    mRow = row;
    java.util.regex.Matcher m = TOKEN.matcher(whereClause);
    int end = 0;
    // Tokens may have only whitespace between them; at a character no alternative reads, such as
    // ';', the next match starts later, the loop stops and the rest of the text is reported below.
    while (m.find() && m.start() == end)
    {
      mTokens.add(m.group(1));
      end = m.end();
    }
    if (whereClause.substring(end).trim().length() > 0)
      throw new JboException("Cannot read the where clause at: " + whereClause.substring(end));
  }

  boolean matches()
  {
    boolean result = or();
    // Tokens left after a whole expression, as the ')' in "A = 1 )", are an error and are not
    // ignored.
    if (mPos < mTokens.size())
      throw new JboException("Unexpected " + mTokens.get(mPos) + " in the where clause");
    return result;
  }

  private String peek()
  {
    return mPos < mTokens.size() ? (String) mTokens.get(mPos) : "";
  }

  private boolean accept(String word)
  {
    if (!peek().equalsIgnoreCase(word))
      return false;
    mPos++;
    return true;
  }

  private void expect(String word)
  {
    if (!accept(word))
      throw new JboException("Expected " + word + " in the where clause at " + peek());
  }

  private boolean or()
  {
    boolean result = and();
    // The non-short-circuit |= here and &= in and() still parse every operand, so the cursor
    // passes over the whole clause even once the result is decided.
    while (accept("OR"))
      result |= and();
    return result;
  }

  private boolean and()
  {
    boolean result = not();
    while (accept("AND"))
      result &= not();
    return result;
  }

  private boolean not()
  {
    if (accept("NOT"))
      return !not();
    if (peek().equals("("))
    {
      mPos++;
      boolean result = or();
      expect(")");
      return result;
    }
    return comparison();
  }

  private boolean comparison()
  {
    Object left = operand();
    if (accept("IS"))
    {
      boolean negate = accept("NOT");
      expect("NULL");
      return (left == null) != negate;
    }
    boolean negate = accept("NOT");
    if (accept("LIKE"))
    {
      Object right = operand();
      // A null on either side never matches, even after NOT.
      if (left == null || right == null)
        return false;
      // The text is quoted and then reopened for the SQL wildcards, with % becoming .* and _ one
      // character, so 'B%' matches BOSTON while a dot in the pattern stays literal.
      String regex = Pattern.quote(right.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
      return Pattern.matches(regex, left.toString()) != negate;
    }
    if (accept("IN"))
    {
      expect("(");
      boolean found = false;
      do
      {
        Object right = operand();
        found |= left != null && right != null && compare(left, right) == 0;
      }
      while (accept(","));
      expect(")");
      return found != negate;
    }
    String op = peek();
    mPos++;
    Object right = operand();
    if (left == null || right == null)
      return false;
    int c = compare(left, right);
    if (op.equals("="))
      return c == 0;
    if (op.equals("<>") || op.equals("!="))
      return c != 0;
    if (op.equals("<"))
      return c < 0;
    if (op.equals(">"))
      return c > 0;
    if (op.equals("<="))
      return c <= 0;
    if (op.equals(">="))
      return c >= 0;
    throw new JboException("Unknown operator " + op + " in the where clause");
  }

  /**
   * Numbers compare by value; a text literal is taken in the type of the other side.
   */
  private static int compare(Object left, Object right)
  {
    // Comparing as BigDecimal makes an Integer 20 equal to the literal 20.0, which equals on the
    // two objects would not.
    if (left instanceof Number && right instanceof Number)
      return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
    if (right instanceof String && !(left instanceof String))
      right = TypeFactory.getInstance(left.getClass(), right);
    else if (left instanceof String && !(right instanceof String))
      left = TypeFactory.getInstance(right.getClass(), left);
    return ((Comparable) left).compareTo(right);
  }

  private Object operand()
  {
    String t = peek();
    mPos++;
    if (t.length() == 0)
      throw new JboException("The where clause ends where a value is expected");
    if (t.startsWith("'"))
      return t.substring(1, t.length() - 1).replace("''", "'");
    if (Character.isDigit(t.charAt(0)) || (t.startsWith("-") && t.length() > 1))
      return new BigDecimal(t);
    // Each ? takes the next positional name, so in "A = ? OR B = ?" they become :1 and :2.
    if (t.equals("?"))
      return bind(":" + (++mPositional));
    if (t.startsWith(":"))
      return bind(t);
    if (t.equalsIgnoreCase("NULL"))
      return null;
    return attribute(t);
  }

  private Object bind(String name)
  {
    // Only a view row has a query collection; for any other row the default getBindValue gets null
    // and returns null.
    QueryCollection qc = mRow instanceof ViewRowImpl ? ((ViewRowImpl) mRow).getQueryCollection() : null;
    return mMatch.getBindValue(qc, name);
  }

  /**
   * The row's value of the attribute with this name or column name (a qualifier before a dot is
   * passed over).
   */
  private Object attribute(String name)
  {
    // Without a dot lastIndexOf gives -1, so the whole name is kept, while "D.DEPTNO" becomes
    // DEPTNO.
    String n = name.substring(name.lastIndexOf('.') + 1);
    AttributeDef[] attrs = mRow.getStructureDef().getAttributeDefs();
    for (int i = 0; i < attrs.length; i++)
    {
      if (n.equalsIgnoreCase(attrs[i].getName()) || n.equalsIgnoreCase(attrs[i].getColumnName()))
        return mRow.getAttribute(attrs[i].getIndex());
    }
    throw new NoDefException(131, name);
  }
}
