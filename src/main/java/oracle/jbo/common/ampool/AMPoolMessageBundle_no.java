/*
 * Supplies the Norwegian texts for the application module pool's messages, each looked up by a
 * numeric string key. The class holds no per-instance state: getContents hands back one static
 * table of key/message rows that is built once, when the class is initialised. The keys fall into
 * three ranges. Error texts sit in the 300xx range, statistic labels run from 30100 to 30123, and
 * section headings run from 31024 to 31030.
 */
package oracle.jbo.common.ampool;

/**
 * Norwegian messages for the application module pool.
 **/
public class AMPoolMessageBundle_no extends AMPoolMessageBundle {
  /**
   * Does no work of its own, since every message lives in the static table, so creating an
   * instance only runs the parent class constructor.
   */
  public AMPoolMessageBundle_no() {
   }

  /**
   * Returns the shared static array itself rather than a copy, so every call and every instance
   * see the same rows. Any change a caller makes to the array would show up in all later lookups.
   */
  public Object[][] getContents() {
    return sMessageStrings;
  }
  /**
   * Each row is a two-element array: the key as a String, then the message text. Several texts
   * carry {n} placeholders in java.text.MessageFormat style, which are filled with arguments when
   * the message is formatted. For example, row 30016 expects the session id as {0}, the
   * application id as {1} and the pool as {2}. Rows 30116 to 30123 take a minute count as {0}, so
   * an argument of 5 yields a label ending in ">5 min" or "de siste 5 min". The field is declared
   * after getContents, but static initialisation completes before any call, so getContents never
   * sees it as null.
   */
  static private final Object[][] sMessageStrings =
  {
   {"30000", "Applikasjonsmodulreserven {0} er allerede opprettet."    },
   {"30001", "Informasjonskapselen {0} er ugyldig."    },
   {"30002", "Reservesignaturen til informasjonskapselen er ugyldig."    },
   {"30003", "Applikasjonsreserven ({0}) kan ikke sjekke ut en applikasjonsforekomst på grunn av dette unntaket:"    },
   {"30004", "Applikasjonsmodulen som ikke ble sjekket ut, ble sjekket inn i reserven {0}"    },
   {"30005", "En reserveoperasjon ble angitt for en applikasjonsmodulforekomst som ikke er opprettet av reserven."    },
   {"30006", "Informasjonskapselen  for økten {0} og applikasjonen {1} er ikke en gyldig referanse for applikasjonsreserven {2}. Informasjonskapselen kan muligens ikke brukes for å få tilgang til denne reserveforekomsten."    },
   {"30009", "En tråd forsøkte å definere en applikasjonsmodul som kanskje kan være i bruk som en tilgjengelig modul. Tilgjengeligheten for en applikasjonsmodul kan ikke endres utenfor reserven når den først er gjort tilgjengelig én gang."    },
   {"30010", "Informasjonskapselen for økten {0} og applikasjonen {1} kan ikke replikeres med en aktiv forekomst av informasjonskapsel."    },
   {"30011", "En NULL-ID for applikasjonen for øktinformasjonskapsel, en økt-ID eller en applikasjonsreservereferanse ({0}, {1}, {2}) ble angitt under konstruksjonen av informasjonskapselen. Informasjonskapselen kunne ikke konstrueres."    },
   {"30012", "En informasjonskapsel for økten {0} og applikasjonen {1} er allerede registrert i applikasjonsreserve {2}. Du må fjerne informasjonskapselen først."    },
   {"30013", "Informasjonskapselmiljøet for økten {0} og applikasjonen {1} kan ikke tilbakestilles etter at informasjonskapselen har blitt aktiv."    },
   {"30014", "Informasjonskapselen for økten {0} og applikasjonen {1} kan ikke fjernes fra applikasjonsreserven når den har sjekket ut en applikasjonsmodul."    },
   {"30015", "Informasjonskapselen for økten {0} og applikasjonen {1} kan ikke serialiseres mens den er i bruk."    },
   {"30016", "Forespørselstråden for økten {0} og applikasjonen {1} ble tidsavbrutt under venting på en tilgjengelig applikasjonsmodul i reserven {2}."    },
   {"30017", "Informasjonskapselen for økten {0} og applikasjonen {1} kan ikke tilbakestilles mens en applikasjonsmodul er reservert."    },
   {"30018", "Konfigurasjonen av informasjonskapsel samsvarer ikke med den angitte konfigurasjonen. applicationId:  {0}, sessionId:  {1}, cookieConfig:  {2}, specifiedConfig:  {3}."    },
   {"30019", "Det ble oppdaget en utilgjengelig status for informasjonskapsel ved forsøk på å bruke en informasjonskapsel.  applicationId:  {0}, sessionId: {1}."    },
   {"30020", "Det ble angitt en ugyldig frigivningsmodul for SessionCookie.  applicationId:  {0}, sessionId: {1}."    },
   {"30100", "Antall applikasjonsmoduler som er opprettet"    },
   {"30101", "Antall applikasjonsmoduler som er fjernet"    },
   {"30102", "Antall transaksjonstilstander som er aktivert"    },
   {"30103", "Antall transaksjonstilstander som er deaktivert"    },
   {"30104", "Antall applikasjonsreserveutsjekkinger"    },
   {"30105", "Antall applikasjonsreserveinnsjekkinger"    },
   {"30106", "Antall refererte applikasjonsmoduler som ble brukt på nytt"    },
   {"30107", "Antall refererte applikasjonsmoduler som ble resirkulert"    },
   {"30108", "Antall ikke-refererte applikasjonsmoduler som ble resirkulert"    },
   {"30109", "Totalt antall applikasjonsmoduler i reserven"    },
   {"30110", "Maksimalt antall applikasjonsmoduler i reserven"    },
   {"30111", "Gjennomsnittlig antall applikasjonsmoduler i reserven"    },
   {"30112", "Totalt antall tilgjengelige applikasjonsmoduler i reserven"    },
   {"30113", "Gjennomsnittlig antall tilgjengelige applikasjonsmoduler i reserven"    },
   {"30114", "Gjennomsnittlig antall utilgjengelige applikasjonsmoduler i reserven"    },
   {"30115", "Totalt antall refererte applikasjonsmoduler i reserven"    },
   {"30116", "Antall refererte forekomster som ikke har vært i bruk på >{0} min"    },
   {"30117", "Antall refererte forekomster brukt i løpet av de siste {0} min"    },
   {"30118", "Antall forekomster som ikke har vært i bruk på >{0} min"    },
   {"30119", "Antall forekomster brukt i løpet av de siste {0} min"    },
   {"30120", "Antall økter registrert hos reserven"    },
   {"30121", "Gjennomsnittlig antall økter som refererer til transaksjonstilstand"    },
   {"30122", "Antall økter som har vært inaktive i >{0} min"    },
   {"30123", "Antall aktive økter i løpet av de siste {0} min"    },
   {"31024", "Levetidsstatistikk for applikasjonsmodul"    },
   {"31025", "Statistikk for tilstandsbehandling"    },
   {"31026", "Bruksstatistikk for applikasjonsreserve"    },
   {"31027", "Applikasjonsmodulstatistikk"    },
   {"31028", "Aldersstatistikk for applikasjonsmodul"    },
   {"31029", "Øktstatistikk"    },
   {"31030", "Aldersstatistikk for økt"    }
  };
}
