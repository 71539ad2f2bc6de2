package oracle.jbo.server;

import oracle.jbo.RowMatch;

/*
 A where clause used as a row match, built either from a view object's
 where clause or from a given where clause string.
 */
public class RowQualifier extends RowMatch
{
    /**
     * Takes the view object's where clause as it stands now and leaves this match without a where
     * clause if it is empty.
     */
    public RowQualifier(ViewObjectImpl vo) {
        StringBuffer whereClause = new StringBuffer(50);
        // The current count of where-clause params is passed to the builder along with the buffer.
        vo.buildWhereClause(whereClause, vo.getWhereClauseParams().length);
        if (whereClause.length() > 0) {
            this.setWhereClause(whereClause.toString());
        }
    }

    public RowQualifier(String whereClause) {
        super(whereClause);
    }

  /**
   * Resolve a reference to a bind variable in the RowQualifier
   * as a parameter reference to a parameter of the rowFilter
   * of the query collection
   * @return The object that is being referenced.
   * @param qc The query collection to use as a source
   * @param bname The name of the bind variable to resolve.
   */
    public Object getBindValue(QueryCollection qc, String bname) {
        // A name like ":2" is a 1-based position, so it reads element 1 of the row filter's
        // params. An empty name or a non-numeric suffix throws, and names without a colon give
        // null.
        if (bname.charAt(0) == ':') {
            String numString = bname.substring(1);
            int num = new Integer(numString).intValue() - 1;
            return qc.getRowFilter().getWhereClauseParams()[num];
        } else {
            return null;
        }
    }
}
