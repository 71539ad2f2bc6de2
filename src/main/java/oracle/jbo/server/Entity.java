package oracle.jbo.server;

import oracle.jbo.Key;
import oracle.jbo.Row;

/**
 * Interface for describing primary entity transaction events
 */
public interface Entity extends TransactionPostListener, TransactionListener, TransactionManager, ValidationManager, ValidationListener, Row {
    /**
     Constant representing entity state when the entity has not yet been modified
    */
    byte STATUS_UNMODIFIED = 1;
    /**
     * Values returned by getEntityState. Each state has its own code from 1 to 4.
     */
    byte STATUS_MODIFIED = 2;
    byte STATUS_DELETED = 3;
    byte STATUS_DEAD = 4;

    /**
     Whether the entity is valid.
    */
    boolean isValid();

    /**
     * Entity key property
     */
    Key getPrimaryKey();


    /**
     * check if the entity is locked
     */
    boolean isLocked();



    /**
     The state this entity is in.
     */
    byte getEntityState();

    /**
    *The post-state of the entity.
    */
    byte getPostState();

    /**
    Restores the entity to its state at the start of the transaction.
    */
    void revert();
}
