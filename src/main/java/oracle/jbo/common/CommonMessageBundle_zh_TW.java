/*
 * Supplies the Traditional Chinese (zh, TW) text for the message numbers used by
 * CommonMessageBundle, as a fixed table of number-to-text pairs. The only behaviour is
 * getContents, which hands back that table; any lookup, fallback or formatting happens in the
 * superclass or its callers. The table is built once, when the class is initialized, and is shared
 * by every instance. Most entries describe configuration settings, while the 33000 and 12300
 * ranges hold error texts, several with positional placeholders.
 */
package oracle.jbo.common;

/**
  CommonMessageBundle_zh_TW holds the messages of CommonMessageBundle
  localized to Chinese Traditional (zh, TW).
  <p>Each message is keyed by its message number.
 */
public class CommonMessageBundle_zh_TW extends CommonMessageBundle {
  /**
   * Overrides the superclass hook that supplies the key and text pairs, so this class provides
   * data only and adds no lookup logic of its own.
   */
  @Override
  public Object[][] getContents() {
    // Returns the static table itself on every call rather than building a new array, so all
    // callers and instances see the same rows. Static initialization finishes before any instance
    // can exist, so this never returns null even though the field is declared below the method.
    return sMessageStrings;
  }

  /**
   * Each row has exactly two elements: the message number as a String with its leading zeros, then
   * the localized text. Keys are compared as whole strings, so "02376" and "2376" are different
   * keys, and each number appears only once here. Rows are not in numeric order; for example,
   * 02403 sits after 02304 and 02314 comes before 02313. Ranges have gaps: 02384 and 33002 have no
   * row. Texts with {0} or {1} take positional arguments: 02378 names two property names, so
   * anything that fills it must pass two values. Texts such as 02324 list their allowed values in
   * parentheses, for example (true|false).
   */
  private static final Object[][] sMessageStrings = {
    { "02300", "建置平台" },
    { "02301", "Visigenic ORB (1|2|3|4) 使用的連線模式" },
    { "02302", "主機機器的名稱" },
    { "02303", "連線連接埠" },
    { "02304", "應用程式路徑" },
    { "02403", "查詢應用程式模組本位目錄的 Jndi 名稱" },
    { "02305", "要在視觀表資料列滿溢 (spill-over) 使用使用固定集合?" },
    { "02306", "固定集合節點中的資料列數目上限" },
    { "02307", "固定集合中的作用中 (內建記憶體) 節點數目上限" },
    { "02308", "固定集合管理程式" },
    { "02309", "字串管理程式處理站類別" },
    { "02310", "物件封送處理程式 (Marshaller) 類別" },
    { "02311", "固定交易表格名稱" },
    { "02312", "固定交易順序名稱" },
    { "02314", "固定交易順序增量" },
    { "02313", "固定集合控制表格名稱" },
    { "02320", "要動態載入之套裝程式的名稱 (沒有預設值)" },
    { "02321", "MetaObjectManager 相關資訊環境處理站類別" },
    { "02322", "BC4J 伺服器起始相關資訊環境處理站的類別名稱" },
    { "02323", "MetaObjectManager XML 起始相關資訊環境" },
    { "02324", "遲緩載入「應用程式模組」元件 (true|false)" },
    { "02325", "與 3.2.3 相容 (true|false)" },
    { "02326", "與 9.0.3 相容 (true|false)" },
    { "02327", "MetaObjectManager 應該使用 MDS 來讀取並剖析描述物件文件 (true|false)" },
    { "02330", "遲緩載入描述物件 (true|false)" },
    { "02331", "實行 SQLBuilder" },
    { "02332", "實行 TypeMap" },
    { "02333", "實行「JDBC 驅動程式」的類別名稱" },
    { "02335", "用於鎖定的「SQL 敘述句」尾隨子句 (例如: FOR UPDATE)" },
    { "02340", "預設的 BC4J 階段作業語言 -「地區設定」的一部份" },
    { "02341", "預設的 BC4J 階段作業國別 -「地區設定」的一部份" },
    { "02441", "預設的 BC4J 階段作業地區設定變數 -「地區設定」的一部份" },
    { "02342", "控制擷取「視觀表物件」的行為 (\" + PropertyConstants.ENV_FETCH_AS_NEEDED + \"|\" + PropertyConstants.ENV_FETCH_ALL + \")" },
    { "02343", "在通用描述資料使用共用資料控點 (true|false)" },
    { "02344", "通用描述資料之共用資料控點的名稱" },
    { "02345", "全域替代清單" },
    { "02346", "全域替代所使用的專案" },
    { "02347", "階段作業所能使用的游標數目上限" },
    { "02348", "決定在簽入應用程式模組集區時是否應發生容錯移轉" },
    { "02349", "JDBC 連線集區大小上限" },
    { "02350", "JDBC 連線集區的起始大小" },
    { "02351", "「個體」資料列集關聯是否保持一致?" },
    { "02352", "要使用哪一個實行的連線集區管理程式" },
    { "02353", "追蹤所有行中含有 \" + PropertyConstants.JDBC_MARKER + \"' 旗標的 JDBC 活動" },
    { "02354", "定義所有 JDBC CHAR 或 VARCHAR2 資料欄的長度" },
    { "02419", "指示是要使用 JDBC 預設位元組轉換或在架構中執行此類轉換." },
    { "02355", "宣告要在其中建立暫存檔的目錄." },
    { "02356", "宣告要用來儲存 AM 狀態, VO 溢出到磁碟 (VO spill-to-disk) 等的 JDBC 連線字串" },
    { "02357", "要使用的診斷實行類型" },
    { "02358", "DebugDiagnostic 資料行開頭的前置碼" },
    { "02359", "顯示除錯呼叫間的計時資訊" },
    { "02360", "顯示診斷中的功能名稱 (耗時)" },
    { "02361", "顯示診斷訊息的實際追蹤層次 (很少使用)" },
    { "02362", "遞增計數器次數並顯示在每一個診斷行的起始處" },
    { "02363", "僅顯示追蹤層次小於或等於此臨界值的診斷訊息" },
    { "02364", "將此 JDBC 驅動程式切換為詳細資訊模式" },
    { "02400", "應用程式模組的預設鎖定模式 {pessimistic|optimistic}" },
    { "02334", "資料庫系統時間 SQL 查詢字串" },
    { "02365", "「應用程式模組」集區的釋出模式 (Stateless|Stateful|Reserved)" },
    { "02366", "JNDI: 認證配置之主要角色 (例如, 使用者) 的識別身分" },
    { "02367", "JNDI: 認證配置之主要角色的證明資料" },
    { "02368", "應循環使用之參照應用程式模組的臨界值應用程式模組集區大小" },
    { "02369", "應用程式模組階段作業 Bean 交易終止的期限" },
    { "02404", "appmdule 階段作業 Bean 交易完成時釋出並重新取得 JDBC 連線" },
    { "02405", "未連線資料庫時使用 9.0.2 相容的 oracle.jbo.server.NullDbtransactionImpl" },
    { "02406", "儲存交易存留期的快照" },
    { "02407", "還原快照目標 {transient|persistent}" },
    { "02408", "等待啟動堆疊的大小上限 (預設值為 10)" },
    { "02410", "如果張貼後發生異常狀況, 則使用等待啟動來回復交易狀態 (預設值為 false)" },
    { "02411", "內部:  中斷連線時用來處理資料庫狀態的模式" },
    { "02412", "ApplicationModule 執行處理的 ApplicationPool 存留時間." },
    { "02413", "「連線」執行處理的 ConnectionPool 存留時間." },
    { "02409", "BC4J 通透 JDBC 連線容錯移轉" },
    { "02370", "實行 oracle.jbo.Session 介面的中間層「階段作業」類別名稱" },
    { "02371", "用於建立「資料庫交易」的 DatabaseTransactionFactory 類別" },
    { "02372", "要求必須等待將 JDBC 連線釋出到連線集區的時間" },
    { "02373", "用於等待啟動之應用程式模組的儲存庫類型: 資料庫或檔案" },
    { "02414", "當日期值的時間位元為零時, 在將「日期」轉換為「字串」時隱藏時間位元" },
    { "02415", "連結 oracle.jbo.domain.Date 時使用 oracle.sql.DATE" },
    { "02416", "定義物件管理程式監聽器的名稱" },
    { "02417", "使用全域 (使用相關資訊環境) 替代項目對應 -- 舊樣式" },
    { "02374", "建置 BC4J 程式實際執行程式庫的綱要名稱" },
    { "02375", "在 XSQLConfig.xml 中找不到連線 {0}" },
    { "02376", "找不到視觀表物件 {0}" },
    { "02377", "您必須輸入 {0} 屬性" },
    { "02378", "您必須輸入 {0} 或 {1} 屬性" },
    { "02379", "集區化之應用程式模組階段作業的瀏覽器 Cookie 時效上限" },
    { "02380", "自訂 ApplicationPool 實行類別" },
    { "02381", "EJB 容器交易類型" },
    { "02382", "決定應用程式集區是否應在簽入時釋出應用程式模組連線" },
    { "02383", "預設是否會將視觀表連結保持一致?" },
    { "02385", "決定 XML 剖析器的驗證模式" },
    { "02386", "決定是否應在進行未管理的簽入時重設非交易性應用程式模組狀態" },
    { "02387", "指定自訂連線策略實行" },
    { "02388", "指定自訂階段作業 Cookie 處理站實行" },
    { "02389", "集區中應用程式模組執行處理的數目上限" },
    { "02390", "集區中應用程式模組執行處理的起始數目" },
    { "02391", "應用程式集區監督器在集區檢查之間的休眠時間 (毫秒)" },
    { "02392", "應用程式集區必須參照的可用應用程式模組數目下限" },
    { "02393", "應用程式集區所能參照的可用應用程式模組數目上限" },
    { "02394", "應用程式模組在從集區移除前可保持非作用中的時間上限 (毫秒)" },
    { "02436", "啟用 ApplicationModule 集區" },
    { "02437", "ApplicationModule 的使用是獨佔的" },
    { "02395", "連線集區監督器在集區檢查之間的休眠時間 (毫秒)" },
    { "02396", "連線集區必須參照的可用連線數目下限" },
    { "02397", "連線集區所能參照的可用連線數目上限" },
    { "02398", "連線在從集區移除前可保持非作用中的時間上限 (毫秒)" },
    { "02399", "ViewCritieraAdapter 類別名稱" },
    { "02401", "「等待啟動/啟動」時進行「追蹤插入」." },
    { "02420", "限制 interMedia 記憶體使用量" },
    { "02421", "interMedia 暫存目錄" },
    { "02402", "宣告應用程式集區支援多位 JDBC 使用者" },
    { "02423", "指定自訂 Windows Media Player 的 CLASS ID" },
    { "02424", "指定自訂 Quicktime Player 的 CLASS ID" },
    { "02425", "指定自訂 Realmedia Player 的 CLASS ID" },
    { "02426", "指定自訂 Windows Media Player 的 CODE BASE" },
    { "02427", "指定自訂 Quicktime Player 的 CODE BASE" },
    { "02428", "指定自訂 Realmedia Player 的 CODE BASE" },
    { "02429", "指定自訂 Windows Media Player 的內嵌 Plugin 下載頁面" },
    { "02430", "指定自訂 Quicktime Player 的內嵌 Plugin 下載頁面" },
    { "02431", "指定自訂 Realmedia Player 的內嵌 Plugin 下載頁面" },
    { "02450", "指定 interMedia 媒體傳遞元件的自訂擷取路徑" },
    { "02432", "JAAS 認證 (無|測試|必須|認證). 預設為「無」或不認證." },
    { "02433", "LoginModule 預設為 JAZNUserManager" },
    { "02434", "安全授權檢查" },
    { "02438", "JAAS 組態檔. 請指定組態檔名稱與完整路徑." },
    { "02435", "認證的使用者主要角色名稱" },
    { "02439", "在配置模式模擬遠端作業" },
    { "02440", "檢查摘要基本資料列定義的錯誤用法" },
    { "02442", "控制是否提早設定 assoc/viewlink VO 的 where 子句" },
    { "02443", "從「字串」建構「原始」項目時, 請使用字串的位元組陣列, 而不是將它當作十六進位傾印使用." },
    { "02418", "使用伺服器的應用程式模組集區" },
    { "02451", "JAAS 相關資訊環境" },
    { "02460", "限內部使用 - BC4J oracle 本位目錄" },
    { "02461", "限內部使用 - OC4J 執行處理名稱" },
    { "02462", "將 SessionCookie 值寫入從屬端瀏覽器" },
    { "33000", "找不到組態檔 {0}" },
    { "33001", "在類別路徑中找不到組態檔 {0}" },
    { "33003", "未定義連線名稱 {0}" },
    { "33004", "剖析組態檔時發生錯誤" },
    { "33005", "找不到組態 {0}" },
    { "33006", "不支援資料來源 {0}" },
    { "33007", "無法查詢資料來源 {0}" },
    { "33020", "取得目前的時間時發生錯誤.  SQL: {0}" },
    { "33021", "無法認證使用者 {0}" },
    { "33022", "繫線 {0} 在等待取得鎖定時逾時." },
    { "33023", "繫線 {0} 嘗試釋出未取得的階段作業 Cookie 鎖定." },
    { "12300", "無法將系統特性 {0} 設成 {1}" },
    { "12301", "如果到達串流結尾, 在 getInputStream() 重新開啟 blob 串流 (true|false)" },
  };

}
