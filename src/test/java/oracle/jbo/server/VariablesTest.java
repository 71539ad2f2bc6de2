/*
 * Tests a variable manager loaded from the EmpVars.xml resource. Set values are converted to each
 * variable's type; defaults, read-only variables and refusing rules are checked, including their
 * English messages. Values are merged from one manager into another, a child manager falls back to
 * its parent, and passivated values are restored in a fresh manager. Each test builds new managers
 * through load(), so values never carry over between tests.
 */
package oracle.jbo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ListResourceBundle;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.AttrValException;
import oracle.jbo.JboException;
import oracle.jbo.ReadOnlyAttrException;
import oracle.jbo.Variable;
import oracle.jbo.VariableManager;
import oracle.jbo.common.VariableImpl;
import oracle.jbo.common.VariableValueManagerImpl;
import oracle.jbo.mom.xml.DefElement;

import org.junit.Test;

public class VariablesTest
{
  /**
   * The DEPT13 text uses argument {3}, and the test expects the refused value 13 there.
   */
  public static class Messages extends ListResourceBundle
  {
    protected Object[][] getContents()
    {
      return new Object[][]{{"DEPT13", "Department {3} is closed"}};
    }
  }

  /** The variables of EmpVars.xml, loaded by a definition as it loads its own. */
  private static VariableValueManagerImpl load() throws Exception
  {
    // The definition named Emp only carries the variables: loadVariables reads the XML, and the
    // name appears as the manager name in messages.
    DomainDefImpl def = new DomainDefImpl();
    def.setName("Emp");
    def.loadVariables(new DefElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(VariablesTest.class.getResourceAsStream("/model/EmpVars.xml")).getDocumentElement()));
    return (VariableValueManagerImpl) def.getVariableManager();
  }

  @Test
  public void setsAndGetsValuesThroughTypesDefaultsAndRules() throws Exception
  {
    VariableValueManagerImpl vm = load();
    assertEquals(Integer.valueOf(10), vm.getVariableValue("Deptno"));
    // The string "20" is converted to the variable's Integer type.
    vm.setVariableValue("Deptno", "20");
    assertEquals(Integer.valueOf(20), vm.getVariableValue("Deptno"));
    vm.setVariableValue("Ename", null);
    assertNull(vm.getVariableValue("Ename"));
    assertEquals("EU", vm.getVariableValue("Region"));
    assertNull(vm.findVariable("Nothing"));
    try
    {
      // Region is read-only, so the call is refused and its value stays "EU".
      vm.setVariableValue("Region", "US");
      fail();
    }
    catch (ReadOnlyAttrException e)
    {
      assertEquals("JBO-27028: Cannot update variable Region in manager Emp",
                   e.getLocalizedMessage(Locale.ENGLISH));
    }
    // 95 fails with the generic attribute message, and 13 fails with the bundle's DEPT13 text;
    // after both, Deptno still holds 20.
    assertRefused(vm, "95", "JBO-27011: Attribute set with value 95 for Deptno in Emp failed");
    assertRefused(vm, "13", "JBO-DEPT13: Department 13 is closed");
    assertEquals(Integer.valueOf(20), vm.getVariableValue("Deptno"));
  }

  private static void assertRefused(VariableValueManagerImpl vm, String value, String msg)
  {
    try
    {
      vm.setVariableValue("Deptno", value);
      fail();
    }
    catch (AttrValException e)
    {
      assertEquals(msg, e.getLocalizedMessage(Locale.ENGLISH));
    }
  }

  @Test
  public void mergesAndClearsValues() throws Exception
  {
    VariableValueManagerImpl src = load();
    // Extra exists only in src, so the merge adds it to dst and makes dst its manager.
    src.addVariable(new VariableImpl("Extra", String.class));
    src.setVariableValue("Deptno", 30);
    src.setVariableValue("Extra", "x");
    VariableValueManagerImpl dst = load();
    Variable[] vars = src.getVariables();
    dst.mergeVariableValues(vars, src.getVariableValues(vars));
    assertEquals(Integer.valueOf(30), dst.getVariableValue("Deptno"));
    assertEquals("x", dst.getVariableValue("Extra"));
    assertSame(dst, dst.findVariable("Extra").getVariableManager());
    // clearValue returns the value removed, and Deptno falls back to its default of 10.
    assertEquals(Integer.valueOf(30), dst.clearValue("Deptno"));
    assertEquals(Integer.valueOf(10), dst.getVariableValue("Deptno"));
  }

  @Test
  public void childManagerUsesItsParents() throws Exception
  {
    VariableValueManagerImpl parent = load();
    VariableValueManagerImpl child = new VariableValueManagerImpl(() -> "RowSet",
                                                                  new VariableManager[]{parent});
    child.addVariable(new VariableImpl("Deptno", String.class));
    parent.setVariableValue("Ename", "KING");
    assertEquals("KING", child.getVariableValue("Ename"));
    // Three variables in all: the child's own String Deptno stands in for the parent's, alongside
    // the parent's Ename and Region.
    assertEquals(3, child.getVariables().length);
    // Clearing Ename through the child clears it in the parent.
    assertEquals("KING", child.clearValue("Ename"));
    assertNull(parent.getVariableValue("Ename"));
    // The child's Deptno is String-typed, so "7" stays a string and the parent's Deptno keeps 10.
    child.setVariableValue("Deptno", "7");
    assertEquals("7", child.getVariableValue("Deptno"));
    assertEquals(Integer.valueOf(10), parent.getVariableValue("Deptno"));
  }

  @Test
  public void passivatedVariablesActivateInFreshManager() throws Exception
  {
    VariableValueManagerImpl src = load();
    src.addVariable(new VariableImpl("Extra", String.class));
    src.setVariableValue("Deptno", "40");
    src.setVariableValue("Extra", "y");
    VariableValueManagerImpl dst = load();
    // The passivated variables carry Extra's value and its String type, so the fresh manager gains
    // Extra as well; a manager with nothing set passivates to null.
    dst.activatePassivatedVariables(src.getPassivatableVariables());
    assertEquals(Integer.valueOf(40), dst.getVariableValue("Deptno"));
    assertEquals("y", dst.getVariableValue("Extra"));
    assertEquals(String.class, ((VariableImpl) dst.findVariable("Extra")).getJavaType());
    assertNull(load().getPassivatableVariables());
  }
}
