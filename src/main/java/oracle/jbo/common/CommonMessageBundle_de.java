/*
 * Supplies German texts for a table of five-digit message codes, held as key-and-text pairs that
 * getContents returns. Most codes in the 02xxx range describe configuration settings, and many
 * name their allowed values in parentheses, such as (true|false). Codes in the 33xxx range, and a
 * few in the 02xxx range, report errors such as a missing configuration, connection, view object
 * or data source. No per-instance state exists: every instance returns the one static table, which
 * is built once when the class is initialized.
 */
package oracle.jbo.common;

/**
 * Declares only getContents, so every other ability of an instance, including any lookup or
 * formatting of these texts, comes from CommonMessageBundle unchanged.
 */
public class CommonMessageBundle_de extends CommonMessageBundle
{
  /**
   * The empty body still calls the parent's no-argument constructor implicitly. Being public and
   * taking no arguments, it lets the class be created reflectively by name as well as with new.
   * Nothing here touches the table, because static initializers finish before any constructor can
   * run.
   */
  public CommonMessageBundle_de()
  {
  }

  /**
   * Returns the table as rows of two columns. Column 0 is the code as a String, for example
   * "02300", and column 1 is its German text. The rows are not in numeric order; for example,
   * "02403" sits between "02304" and "02305". A reader that needs one code must therefore match on
   * the key rather than compute a position.
   */
  public Object[][] getContents()
  {
    // Hands back the shared static array itself, not a copy, so every call on every instance sees
    // the same rows. A caller that writes into the returned array, or into one of its rows,
    // changes the texts for all later callers.
    return sMessageStrings;
  }

  private static final Object[][] sMessageStrings = {
    /*
     * message keys
     */
    {"02300", "Deployment-Plattform"}, {"02301", "Verbindungsmodus f\u00FCr Visigenic ORB (1|2|3|4)"}, {"02302", "Name des Host-Rechners"}, {"02303", "Verbindungs-Port"},
    {"02304", "Anwendungspfad"}, {"02403", "JNDI-Name zu Home f\u00FCr Anwendungsmodul f\u00FCr die Suche"}, {"02305", "Persistente Collection f\u00FCr Zeilen\u00FCberlauf (Spill-Over) der View verwenden?"},
    {"02306", "Maximale Anzahl der Zeilen in einem Knoten f\u00FCr eine persistente Collection"}, {"02307", "Maximale Anzahl der aktiven (im Speicher befindlichen) Knoten in einer persistenten Collection"}, {"02308", "Manager f\u00FCr persistente Collection"},
    {"02309", "Factory-Klasse f\u00FCr Zeichenfolgemanager"}, {"02310", "Objekt-Marshaller-Klasse"}, {"02311", "Name der dauerhaften Transaktionstabelle"}, {"02312", "Name der dauerhaften Transaktionssequenz"},
    {"02314", "Erh\u00F6hung der persistenten Transaktionssequenz"}, {"02313", "Name der dauerhaften Collection-Steuertabelle"}, {"02320", "Name des dynamisch zu ladenden Package (kein Standard)"},
    {"02321", "MetaObjectManager-Kontext-Factory-Klasse"}, {"02322", "Klassenname der anf\u00E4nglichen Kontext-Factory f\u00FCr den BC4J-Server"},
    {"02323", "Anf\u00E4nglicher XML-Kontext f\u00FCr MetaObjectManager"}, {"02324", "Verz\u00F6gertes Laden von Anwendungsmodul-Komponenten (true|false)"},
    {"02325", "Kompatibilit\u00E4tsverhalten mit 3.2.3 (true|false)"}, {"02326", "Kompatibilit\u00E4tsverhalten mit 9.0.3 (true|false)"},
    {"02327", "MetaObjectManager sollte MDS verwenden, um Metaobjekt-Dokumente (true|false) zu lesen und zu parsen"}, {"02330", "Verz\u00F6gerter Laden von Meta-Objekten (true|false)"},
    {"02331", "SQLBuilder-Implementierung"}, {"02332", "TypeMap-Implementierung"}, {"02333", "Name der Klasse, die den JDBC-Treiber implementiert"},
    {"02335", "Trailer-Klausel von SQL-Anweisung f\u00FCr Sperre (z.B.: FOR UPDATE)"}, {"02340", "Die Standard-BC4J-Session-Sprache - Bestandteil des Gebietsschemas"},
    {"02341", "Das Standard-BC4J-Session-Land - Bestandteil des Gebietsschemas"},
    {"02441", "Die Standard-BC4J-Session-Gebietsschemavariante - Bestandteil des Gebietsschemas"},
    {"02342", "Steuerung des Abrufverhaltens von View-Objekten (\" + PropertyConstants.ENV_FETCH_AS_NEEDED + \"|\" + PropertyConstants.ENV_FETCH_ALL + \")"},
    {"02343", "Freigegebene Daten-Handles f\u00FCr allgemeine Metadaten verwenden (true|false)"}, {"02344", "Name des freigegebenen Daten-Handles f\u00FCr allgemeine Metadaten"},
    {"02345", "Liste f\u00FCr globale Ersetzung"}, {"02346", "Zu verwendendes Projekt f\u00FCr globale Ersetzung"}, {"02347", "Maximale Anzahl der von der Session verwendeten Cursor"},
    {"02348", "Bestimmt, ob beim Einchecken in den Anwendungsmodul-Pool ein Failover auftreten soll"}, {"02349", "Maximale Gr\u00F6\u00DFe eines JDBC-Connection Pools"},
    {"02350", "Anf\u00E4ngliche Gr\u00F6\u00DFe eines JDBC-Connection Pools"}, {"02351", "Sind die Zuordnungen f\u00FCr die Entit\u00E4ts-Zeilenmengen konsistent gehalten?"},
    {"02352", "Die  zu verwendende Implementierung eines Connection Pool-Managers"}, {"02353", "\u00DCberwachen aller JDBC-Aktivit\u00E4ten mit Zeilen, f\u00FCr die von '\" + PropertyConstants.JDBC_MARKER + \"' ein Flag gesetzt wurde."},
    {"02354", "Spaltenl\u00E4nge f\u00FCr alle CHAR- oder VARCHAR2-Spalten von JDBC definieren"},
    {"02419", "Geben Sie an, ob die JDBC-Standard-Byte-Konvertierung benutzt oder die Konvertierung im Framework ausgef\u00FChrt werden soll."},
    {"02355", "Deklarieren Sie ein Verzeichnis, in dem tempor\u00E4re Dateien erstellt werden k\u00F6nnen."},
    {"02356", "Deklariert die JDBC-Verbindungszeichenfolge f\u00FCr die Verwendung zum Speichern von AM-Status, VO-Plattenauslagerung (Spill-to-Disk) usw."},
    {"02357", "Der Typ der zu verwendenden Diagnoseimplementierung"}, {"02358", "Pr\u00E4fix, das DebugDiagnostic-Zeilen vorangestellt wird"},
    {"02359", "Timing-Informationen zwischen Debug-Aufrufen anzeigen"}, {"02360", "Den Namen der Funktion in der Diagnose anzeigen (aufw\u00E4ndig)"},
    {"02361", "Tats\u00E4chliche Trace-Ebene der Diagnosemeldung anzeigen (selten verwendet)"}, {"02362", "Z\u00E4hler erh\u00F6hen und am Anfang jeder Diagnosezeile anzeigen"},
    {"02363", "Nur Diagnosemeldungen mit einer Trace-Ebene anzeigen, die kleiner oder gleich dieser Schwelle ist"}, {"02364", "Zugrunde liegenden JDBC-Treiber in den VERBOSE-Modus umschalten"},
    {"02400", "Standard-Sperrmodus f\u00FCr ein Anwendungsmodul {pessimistic|optimistic}"}, {"02334", "SQL-Abfragezeichenfolge f\u00FCr die Systemzeit der Datenbank"},
    {"02365", "Freigabe-Modus f\u00FCr Anwendungsmodul-Pooling (Stateless|Stateful|Reserved)"}, {"02366", "JNDI: Identit\u00E4t von Principal (Benutzer) f\u00FCr das Authentifizierungsschema"},
    {"02367", "JNDI: Principal-ID-Daten f\u00FCr das Authentifizierungsschema"}, {"02368", "Schwelle f\u00FCr die Gr\u00F6\u00DFe des Anwendungsmodul-Pools, bei dem die referenzierten Anwendungsmodule wiederverwendet werden sollen"},
    {"02369", "Zeit, nach der die Bean-Transaktion f\u00FCr die Anwendungsmodul-Session verf\u00E4llt."}, {"02404", "JDBC-Verbindung bei Fertigstellung der Transaktion f\u00FCr das Anwendungsmodul-Session-Bean freigeben und erneut anfordern"},
    {"02405", "Verwenden Sie 9.0.2-kompatibles oracle.jbo.server.NullDbtransactionImpl, wenn keine Anmeldung bei der Datenbank vorliegt"},
    {"02406", "Snapshots f\u00FCr G\u00FCltigkeitsdauer der Transaktion speichern"}, {"02407", "Ziel f\u00FCr Undo Snapshots {transient|persistent}"},
    {"02408", "Maximale Gr\u00F6\u00DFe von Deaktivierungs-Stack (Standardwert 10)"}, {"02410", "Deaktivierung verwenden, um Transaktionsstatus wiederherzustellen, wenn eine Exception nach Post-Phase auftritt (Standardwert False)"},
    {"02411", "Intern: Modus, der zur Handhabung des Datenbankstatus bei einer Abmeldung verwendet werden soll"},
    {"02412", "ApplicationPool-G\u00FCltigkeitsdauer f\u00FCr Anwendungsmodul-Instanzen."}, {"02413", "ConnectionPool-G\u00FCltigkeitsdauer f\u00FCr Verbindungsinstanzen."},
    {"02409", "Transparentes Failover zu JDBC-Verbindung f\u00FCr BC4J"},
    {"02370", "Name der Session-Klasse der Middle Tier, die die oracle.jbo.Session-Schnittstelle implementiert"}, {"02371", "DatabaseTransactionFactory-Klasse f\u00FCr die Verwendung zum Erstellen von DatabaseTransaction"},
    {"02372", "Zeit, die eine Anforderung auf eine Freigabe der JDBC-Verbindung f\u00FCr den Connection Pool warten soll"}, {"02373", "Der Speicher-, Datenbank- oder Dateityp, der f\u00FCr die Deaktivierung des Anwendungsmoduls verwendet werden soll."},
    {"02414", "Zeit-Bits bei der Wiedergabe von Date als Zeichenfolge unterdr\u00FCcken, wenn Zeit-Bits f\u00FCr einen Datumswert null sind."},
    {"02415", "Beim Binding von oracle.jbo.domain.Date verwenden Sie oracle.sql.DATE"}, {"02416", "Name des Listeners des Definitionsobjekt-Managers"},
    {"02417", "Map f\u00FCr globale Ersetzungen (unter Verwendung von Kontext) verwenden - alter Stil"},
    {"02374", "Schemaname, in dem BC4J-Runtime-Librarys bereitgestellt werden"}, {"02375", "Verbindung {0} in XSQLConfig.xml nicht gefunden."},
    {"02376", "View-Objekt {0} nicht gefunden."}, {"02377", "Sie m\u00FCssen das {0}-Attribut angeben."}, {"02378", "Sie m\u00FCssen das {0}- oder {1}-Attribut angeben."},
    {"02379", "Maximales Alter des Browser-Cookies f\u00FCr im Pool befindliche Anwendungsmodul-Sessions"}, {"02380", "Benutzerdefinierte Implementierungsklasse f\u00FCr ApplicationPool"},
    {"02381", "Transaktionstyp f\u00FCr EJB-Container"}, {"02382", "Bestimmt, ob der Anwendungs-Pool die Anwendungsmodul-Verbindung beim Einchecken freigeben soll."},
    {"02383", "Werden View-Links standardm\u00E4\u00DFig konsistent gehalten?"}, {"02385", "Bestimmt den Validierungsmodus f\u00FCr den XML-Parser."},
    {"02386", "Bestimmt, ob der Nicht-Transaktionsstatus des Anwendungsmoduls bei einem nicht verwalteten Einchecken zur\u00FCckgesetzt werden soll."},
    {"02387", "Gibt eine benutzerdefinierte Implementierung f\u00FCr die Verbindungsstrategie an."}, {"02388", "Gibt eine benutzerdefinierte Implementierung f\u00FCr die Session Cookie Factory an"},
    {"02389", "Die maximale Anzahl der Anwendungsmodul-Instanzen in einem Pool"}, {"02390", "Die anf\u00E4ngliche Anzahl der Anwendungsmodul-Instanzen in einem Pool"},
    {"02391", "Die Dauer (in ms), die der Monitor f\u00FCr den Anwendungs-Pool zwischen den Pool-\u00DCberpr\u00FCfungen inaktiv sein muss"},
    {"02392", "Die minimale Anzahl der verf\u00FCgbaren Anwendungsmodule, die von einem Anwendungs-Pool referenziert werden m\u00FCssen"},
    {"02393", "Die maximale Anzahl der verf\u00FCgbaren Anwendungsmodule, die von einem Anwendungs-Pool referenziert werden m\u00FCssen"},
    {"02394", "Die maximale Dauer (in ms), die ein Anwendungsmodul inaktiv sein kann, bevor es aus dem Pool entfernt wird"},
    {"02436", "ApplicationModule-Pooling aktivieren"}, {"02437", "ApplicationModule-Verwendung ist exklusiv"},
    {"02395", "Die Dauer (in ms), die der Monitor f\u00FCr den Connection Pool zwischen den Pool-\u00DCberpr\u00FCfungen inaktiv sein muss"},
    {"02396", "Die minimale Anzahl der verf\u00FCgbaren Verbindungen, die von einem Connection Pool referenziert werden m\u00FCssen"},
    {"02397", "Die maximale Anzahl der verf\u00FCgbaren Verbindungen, die von einem Connection Pool referenziert werden m\u00FCssen"},
    {"02398", "Die maximale Dauer (in ms), die eine Verbindung inaktiv sein kann, bevor sie aus dem Pool entfernt wird"},
    {"02399", "ViewCritieraAdapter ClassName"}, {"02401", "Einf\u00FCge-Vorgang w\u00E4hrend Deaktivierung/Aktivierung verfolgen."},
    {"02420", "interMedia-Speicherauslastung einschr\u00E4nken"}, {"02421", "Tempor\u00E4res interMedia-Verzeichnis"},
    {"02402", "Deklariert, dass ein Anwendungs-Pool mehrere JDBC-Benutzer unterst\u00FCtzen kann"},
    {"02423", "Gibt eine benutzerdefinierte CLASS ID f\u00FCr den Windows Media Player an"},
    {"02424", "Gibt eine benutzerdefinierte CLASS ID f\u00FCr den Quicktime-Player an"},
    {"02425", "Gibt eine benutzerdefinierte CLASS ID f\u00FCr den Realmedia-Player an"},
    {"02426", "Gibt eine benutzerdefinierte CODE BASE f\u00FCr den Windows Media Player an"},
    {"02427", "Gibt eine benutzerdefinierte CODE BASE f\u00FCr den Quicktime-Player an"},
    {"02428", "Gibt eine benutzerdefinierte CODE BASE f\u00FCr den Realmedia-Player an"},
    {"02429", "Gibt eine benutzerdefinierte Seite zum Herunterladen von eingebetteten Plug-Ins f\u00FCr den Windows Media Player an"},
    {"02430", "Gibt eine benutzerdefinierte Seite zum Herunterladen von eingebetteten Plug-Ins f\u00FCr den Quicktime-Player an"},
    {"02431", "Gibt eine benutzerdefinierte Seite zum Herunterladen von eingebetteten Plug-Ins f\u00FCr den Realmedia-Player an"},
    {"02450", "Gibt einen benutzerdefinierten Abrufpfad f\u00FCr die interMedia-Komponente f\u00FCr die Medienzustellung an"},
    {"02432", "JAAS-Authentifizierung (None|Test|Must|Auth). Standardwert ist None oder keine Authentifizierung"},
    {"02433", "LoginModule, Standard ist JAZNUserManager"}, {"02434", "\u00DCberpr\u00FCfung der Sicherheitsberechtigung"},
    {"02438", "JAAS-Konfigurationsdatei. Geben Sie den Namen der Konfigurationsdatei mit vollst\u00E4ndigem Pfad an."},
    {"02435", "Principal-Name des authentifzierten Benutzers"}, {"02439", "Remote-Vorgang in Colocated-Modus simulieren"},
    {"02440", "Auf falsche Benutzung von abstrakter Basis-Zeilendefinition pr\u00FCfen"},
    {"02442", "Steuert, ob die WHERE-Klausel des assoc/viewlink-VO fr\u00FCh festgelegt wird"}, {"02443", "Verwenden Sie beim Erstellen von RAW aus einer Zeichenfolge das Byte Array der Zeichenfolge. Verwenden Sie sie nicht als Hexadezimal-Dump."},
    {"02418", "Anwendungsmodul-Pool auf dem Server verwenden"},
    {"02451", "JAAS-Kontext"},
    {"02460", "Nur f\u00FCr den internen Gebrauch - BC4J-Oracle-Standardverzeichnis"}, {"02461", "Nur f\u00FCr den internen Gebrauch - Name der OC4J-Instanz"},
    {"02462", "SessionCookie-Wert in Client-Browser schreiben"},
    {"33000", "Konfigurationsdatei {0} nicht gefunden."}, {"33001", "Konfigurationsdatei {0} im Klassenpfad nicht gefunden."},
    {"33003", "Verbindungsname {0} nicht definiert."}, {"33004", "Fehler beim Parsen der Konfigurationsdatei."},
    {"33005", "Konfiguration {0} nicht gefunden."}, {"33006", "Datenquelle {0} wird nicht unterst\u00FCtzt."},
    {"33007", "Lookup von Datenquelle {0} nicht m\u00F6glich."}, {"33020", "Fehler beim Abrufen der aktuellen Uhrzeit. SQL: {0}"},
    {"33021", "Authentifizierung bei Benutzer {0} nicht erfolgreich"}, {"33022", "Timeout bei Thread {0} beim Warten auf das Anfordern einer Sperre."},
    {"33023", "Der Thread, {0}, hat versucht, eine Sperre f\u00FCr ein Session Cookie freizugeben, die er nicht angefordert hat."},
    {"12300", "Systemeigenschaft {0} kann nicht auf {1} gesetzt werden"}, {"12301", "BLOB-Stream bei getInputStream() erneut \u00F6ffnen, wenn das Ende des Streams erreicht wurde (true|false)"}

  };
}
