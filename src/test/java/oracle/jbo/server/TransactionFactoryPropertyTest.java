package oracle.jbo.server;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Runs in a JVM of its own (the factory reads its property once, when it is loaded).
 */
public class TransactionFactoryPropertyTest
{
  public static class MyFactory extends DatabaseTransactionFactory
  {
  }

  @Test
  public void propertyNamesTheFactoryClass()
  {
    System.setProperty("TransactionFactory", MyFactory.class.getName());
    assertSame(MyFactory.class, DatabaseTransactionFactory.getFactory().getClass());
  }
}
