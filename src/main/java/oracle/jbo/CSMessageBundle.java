package oracle.jbo;

import java.util.ListResourceBundle;

/**
 * English text of the messages that the framework raises, keyed by five-digit code. The
 * translations extend this class with a locale suffix (CSMessageBundle_sv, ...).
 * Codes "01nnn" name the kinds of objects (definition and component types) that other messages
 * put into their {0} slot.
 */
public class CSMessageBundle extends ListResourceBundle
{
  public Object[][] getContents()
  {
    return sMessageStrings;
  }

  private static final Object[][] sMessageStrings = {
    {"01001", "Application module definition"},
    {"01011", "View definition"},
    {"01012", "View link definition"},
    {"01021", "Entity definition"},
    {"01022", "Entity association definition"},
    {"01031", "Attribute definition"},
    {"01041", "Domain definition"},
    {"01051", "Package definition"},
    {"01101", "Application module"},
    {"01111", "View object"},
    {"01115", "View link"},
    {"01121", "Entity object"},
    {"01131", "Attribute"},
    {"01132", "Variable"},
    {"01221", "Insert"},
    {"01222", "Update"},
    {"01223", "Delete"},
    {"25001", "Name {1} of object type {0} already exists"},
    {"25002", "Definition {1} of type {0} not found"},
    {"25017", "An error occurred while creating a new entity row for {0}."},
    {"25018", "An error occurred while creating a new view row for {0}."},
    {"25019", "Could not find the entity row for key {1} in {0}."},
    {"25020", "Could not find the view row for key {1} in {0}."},
    {"25021", "Cannot create an object of type: {0}"},
    {"25031", "The view row of view object {0} has no entity row for {1}."},
    {"25032", "Passivation to {1} failed."},
    {"25033", "Activation of state from {1} at id {0} failed."},
    {"25034", "The row for the handle {1} is not in row set {0}."},
    {"25051", "The row at range index {1} is not in row set iterator {0}."},
    {"25056", "Cannot call removeFromCollection() or removeAndRetain() on an entity row: entity {0}"},
    {"25058", "Definition {1} of type {0} not found in {2}"},
    {"25200", "The application module is not connected to a database"},
    {"26022", "Could not find and load the custom class {0}"},
    {"26023", "The custom class {0} cannot be assigned to {1}"},
    {"26041", "Failed to post data to the database during \"{0}\": SQL statement \"{1}\"."},
    {"27017", "Could not determine the primary key of entity {0}."},
    {"25009", "Cannot create an object of type: {0} with value: {1}"},
    {"01163", "View criteria"},
    {"25014", "Another user has changed the row with primary key {0}."},
    {"25050", "Posting in batch mode failed. See the exception details for the list of errors."},
    {"25069", "Row definition {0} has two subclass definitions at the same level, {1} and {2}, that cannot be told apart."},
    {"25201", "Already connected to a database."},
    {"25221", "Method {0} is not supported"},
    {"25224", "Cannot disconnect the transaction while it has changes that are not committed."},
    {"26002", "Error while parsing the XML file \"{0}\"."},
    {"26030", "Could not lock the record; it is locked by another user."},
    {"26031", "Association end {0} of association {1} is not valid for entity usage {2} in view object {3}."},
    {"27004", "Attribute set for {2} in entity {1} failed"},
    {"27014", "Attribute {2} in {1} is mandatory"},
    {"27023", "Failed to validate all rows in a transaction."},
    {"27027", "Missing mandatory attributes for a row with key {1} of type {0}"},
    {"27102", "Attempt to access a dead view row of persistent id {0}"},
    {"27120", "SQL error while executing the query. Statement: {0}"},
    {"27122", "SQL error while preparing the statement. Statement: {0}"},
    {"27123", "SQL error while preparing the call statement. Statement: {0}"},
    {"27124", "SQL error while creating a statement"},
    {"27200", "JNDI error: could not look up {0} in the context {1}"},
    {"28200", "Validation threshold reached. There are still entities in the cache that are not valid."},
    {"28201", "Post threshold reached. There are still entities that have not been posted."},
    {"28203", "Could not refresh the row: the values of the primary or unique keys are not set, or database triggers changed them."},
    {"25013", "Too many objects match the primary key {0}."},
    {"25067", "Entity {0} has a subclass entity {1} and no discriminator, so this base entity cannot be used to create an entity row."},
    {"25068", "Entity {0} has a base entity {1} without a discriminator, but the base entity has rows in its cache. Both caches cannot be filled."},
    {"26000", "A generic exception occurred while loading customizations."},
    {"26061", "An error occurred while opening the JDBC connection."},
    {"26062", "An error occurred while closing the JDBC connection."},
    {"26065", "An error occurred during commit."},
    {"26066", "An error occurred during rollback."},
    {"27002", "Entity validation with key {1} failed in entity object {0}"},
    {"27008", "Attribute set for {2} in view object {1} failed"},
    {"27011", "Attribute set with value {3} for {2} in {1} failed"},
    {"27024", "Failed to validate a row with key {1} of type {0}"},
    {"27025", "Failed to validate attribute {2} with value {3}"},
    {"27028", "Cannot update variable {2} in manager {1}"},
    {"28020", "Passivation error on collection {0}, collection id {1}, persistent id {2}"},
    {"28021", "Activation error on collection {0}, collection id {1}, persistent id {2}"},
    {"28036", "Object with id {2} is already active in its parent {3} in persistent collection {0}, collection id {1}"},
    {"28037", "Could not find object with id {2} in its parent {3} in persistent collection {0}, collection id {1}"},
  };
}
