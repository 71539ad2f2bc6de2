/*
 * German-language message table for the application module pool, handed out whole through
 * getContents. It pairs string keys with text in three ranges: 30000 to 30020 for errors about
 * pool creation, cookies, check-out and check-in and timeouts, 30100 to 30123 for statistic
 * labels, and 31024 to 31030 for statistic category names.
 */
package oracle.jbo.common.ampool;

/**
 * Overrides only getContents and adds no state beyond the static table.
 */
public class AMPoolMessageBundle_de extends AMPoolMessageBundle
{
    /**
     * Returns the same static array on each call, so every caller shares one table and nothing is
     * copied.
     */
    public Object[][] getContents()
    {
        return sMessageStrings;
    }

    /**
     * Each row is a pair of a string key and its text; numbered placeholders such as {0}, {1} and
     * {2} mark where arguments supplied with the message go, usually session, application and pool
     * names. Keys run in ascending order within each range, and some numbers inside a range have
     * no entry, such as 30007 and 30008. The statistic labels that mention minutes take the minute
     * count as {0}.
     */
    private static final Object[][] sMessageStrings = { { "30000",
            "Der Anwendungsmodul-Pool {0} wurde bereits erstellt." },
    { "30001", "Das Cookie {0} ist ungültig." },
    { "30002", "Die Pool-Signatur für das Cookie ist ungültig." },
    { "30003",
            "Der Anwendungs-Pool ({0}) konnte aufgrund folgender Exception kein Anwendungsmodul auschecken:" },
    { "30004",
            "Ein nicht ausgechecktes Anwendungsmodul wurde in den Pool, {0}, eingecheckt." },
    { "30005",
            "Es wurde ein Pool-Vorgang für eine Anwendungsmodul-Instanz angegeben, die nicht von diesem Pool erstellt wurde." },
    { "30006",
            "Das Cookie für Session {0} und Anwendung {1} ist kein gültiges Handle für den Anwendungs-Pool, {2}. Das Cookie kann nicht für den Zugriff auf diese Pool-Instanz verwendet werden." },
    { "30009",
            "Ein Thread hat versucht, ein Anwendungsmodul festzulegen, das möglicherweise als verfügbares Modul verwendet wird. Die Verfügbarkeit eines Anwendungsmoduls kann nicht außerhalb des Pools geändert werden, nachdem es einmal verfügbar gemacht wurde." },
    { "30010",
            "Das Cookie für Session {0} und Anwendung {1} darf nicht mit einer aktiven Cookie-Instanz repliziert werden." },
    { "30011",
            "Eine Nullsession-Cookieanwendungs-ID, Session-ID oder Anwendungs-Pool-Referenz ({0}, {1}, {2}) wurde während der Erstellung des Cookies angegeben. Das Cookie konnte nicht erstellt werden." },
    { "30012",
            "Ein Cookie für Session {0} und Anwendung {1} wurde bereits beim Anwendungs-Pool {2} registriert. Das Cookie muss zuerst entfernt werden." },
    { "30013",
            "Die Cookie-Umgebung für Session {0} und Anwendung {1} darf nicht zurückgesetzt werden, nachdem das Cookie aktiv wurde." },
    { "30014",
            "Das Cookie für Session {0} und Anwendung {1} darf nicht aus dem Anwendungs-Pool entfernt werden, während ein Anwendungsmodul ausgecheckt wird." },
    { "30015",
            "Das Cookie für Session {0} und Anwendung {1} darf nicht serialisiert werden, während es verwendet wird." },
    { "30016",
            "Timeout beim Anforderungs-Thread für Session {0} und Anwendung {1} beim Warten auf ein verfügbares Anwendungsmodul im Pool, {2}." },
    { "30017",
            "Das Cookie für Session {0} und Anwendung {1} darf nicht zurückgesetzt werden, während ein Anwendungsmodul reserviert ist." },
    { "30018",
            "Die Cookie-Konfiguration entspricht nicht der angegebenen Konfiguration. applicationId: {0}, sessionId: {1}, cookieConfig: {2}, specifiedConfig: {3}." },
    { "30019",
            "Beim Versuch, ein Cookie zu verwenden, wurde ein nicht verfügbarer Cookie-Status ermittelt. applicationId: {0}, sessionId: {1}." },
    { "30020",
            "Es wurde ein ungültiger SessionCookie-Freigabe-Modus angegeben. applicationId: {0}, sessionId: {1}." },

    // Statistics Strings
    { "30100", "Anzahl der Erstellvorgänge für Anwendungsmodul" },
    { "30101", "Anzahl der Löschvorgänge für Anwendungsmodul" },
    { "30102", "Anzahl der Aktivierungen für Transaktionsstatus" },
    { "30103", "Anzahl der Deaktivierungen für Transaktionsstatus" },
    { "30104", "Anzahl der Auscheckvorgänge für Anwendungs-Pool" },
    { "30105", "Anzahl der Eincheckvorgänge für Anwendungs-Pool" },
    { "30106", "Anzahl der referenzierten Anwendungsmodule, die wiederverwendet wurden" },
    { "30107", "Anzahl der referenzierten Anwendungsmodule, die wiederverwendet wurden" },
    { "30108", "Anzahl der nicht referenzierten Anwendungsmodule, die wiederverwendet wurden" },
    { "30109", "Gesamtanzahl der Anwendungsmodule im Pool" },
    { "30110", "Maximale Anzahl der Anwendungsmodule im Pool" },
    { "30111", "Durchschnittliche Anzahl der Anwendungsmodule im Pool" },
    { "30112", "Gesamtanzahl der verfügbaren Anwendungsmodule im Pool" },
    { "30113", "Durchschnittliche Anzahl der verfügbaren Anwendungsmodule im Pool" },
    { "30114", "Durchschnittliche Anzahl der nicht verfügbaren Anwendungsmodule im Pool" },
    { "30115", "Gesamtanzahl der referenzierten Anwendungsmodule im Pool" },
    { "30116", "Anzahl der referenzierten Instanzen, die länger als {0} Minuten nicht verwendet wurden" },
    { "30117", "Anzahl der referenzierten Instanzen, die in den letzten {0} Minuten verwendet wurden" },
    { "30118", "Anzahl der Instanzen, die länger als {0} Minuten nicht verwendet wurden" },
    { "30119", "Anzahl der Instanzen, die in den letzten {0} Minuten verwendet wurden" },
    { "30120", "Anzahl der Sessions, die beim Pool registriert sind" },
    { "30121", "Durchschnittliche Anzahl der Sessions, die Transaktionsstatus referenzieren" },
    { "30122", "Anzahl der Sessions, die länger als {0} Minuten inaktiv waren" },
    { "30123", "Anzahl der Sessions, die in den letzten {0} Minuten aktiv waren" },
    
    // Statistics category names
    { "31024", "Statistik für die Gültigkeitsdauer des Anwendungsmoduls" },
    { "31025", "Statistik für die Statusverwaltung" },
    { "31026", "Statistik für die Verwendung des Anwendungs-Pools" },
    { "31027", "Statistik für das Anwendungsmodul" },
    { "31028", "Statistik für das Alter des Anwendungsmoduls" },
    { "31029", "Statistik für die Session" },
    { "31030", "Statistik für das Alter der Session" }

    };
}
