/*
 * Keeps a socket connection open to a server in a bound Android service, sends text requests to it
 * and turns the binary packets it answers with into callbacks on one static listener. initialize,
 * run from onCreate, builds the connection and buffer state and then starts a parser thread. On
 * each pass that thread checks the idle timeout, reconnects after silence or a broken socket,
 * sends the newest queued request, reads the stream into the packet buffer and runs parsePackets.
 * parsePackets splits each packet into typed commands and hands each one to a parse method that
 * reads from readPos. The code of the last request sent, kept in commandType, decides which
 * responses reach the listener.
 */
package com.belmenex.android.globalMenkul;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.listener.TradeEventListener;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.util.PriceLevel;
import com.belmenex.android.globalMenkul.util.TurkishCharMapper;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import app.instrument.ErrorMessages;

import java.util.Vector;

public class DataService extends Service {
   /**
    * Set in onCreate. attachListener clears it once the service is destroyed or its parser loop
    * has stopped.
    */
   public static DataService instance = null;
   /**
    * The single receiver of all callbacks, shared by every activity. attachListener and
    * setListener replace it, and clearListener nulls it whichever activity set it.
    */
   private static TradeEventListener listener;
   /**
    * A new one is made on every initialize. Its serverIndex moves on, modulo the size of
    * DefaultApplication.symbolTable, after connection failures and silence.
    */
   private static SocketConnection connection;
   /**
    * Parameters of the last request sent. reconnect queues them again with commandType so the same
    * request is repeated on the new socket.
    */
   private static String[] requestParams;
   /**
    * While false, the parser thread stops the service 10000 ms after idleSinceMillis.
    */
   public static boolean keepServiceAlive = false;
   public static long idleSinceMillis;
   public boolean destroyed = false;
   public boolean connected = false;
   /**
    * Refreshed whenever a packet is taken from the buffer and on every quote command. When the
    * session is ready and 20000 ms pass without a refresh, the parser thread switches to the next
    * server.
    */
   public long lastPacketTime;
   public boolean ready = false;
   private boolean running;
   /**
    * Code of the request last sent. Several parsers deliver only when it is 56, 57, 60, 67, 68 or
    * 70, so late answers to an earlier request are dropped.
    */
   private int commandType = 0;
   private boolean reconnecting;
   private boolean sessionReady = false;
   private int retryCount = 0;
   /**
    * Offset of the current command's payload in the current packet. Parse methods copy it into a
    * local cursor and never move it; parsePackets moves it past each command.
    */
   private int readPos = 0;
   /**
    * Reconnects started from the parser loop wait until more than 1000 ms have passed since this
    * time.
    */
   private long lastAttemptTime;
   private PacketBuffer packetReader;
   private Thread parserThread;
   /**
    * Ladder being built across several type-15 commands for one symbol. It is cleared when one of
    * them fails to parse.
    */
   private PriceLadder currentSymbol;
   /**
    * Only the last element is ever sent. processPendingRequest throws away all older ones in the
    * same step.
    */
   private Vector<ServerEntry> pendingRequests = new Vector<>(2, 1);
   private Object requestLock = new Object();
   private Object sessionLock = new Object();
   private Object reconnectLock = new Object();
   /**
    * Rows, messages and distinct markets are gathered from types 29 and 30 while commandType is
    * 70. flushSession hands them over and empties them.
    */
   private Vector<String[]> symbolRows = new Vector<>();
   private Vector<String> messages = new Vector<>();
   private Vector<String> tickerCodes = new Vector<>(1, 1);
   private final IBinder binder = new LocalBinder();

   public static void setKeepAlive(boolean keepAlive) {
      keepServiceAlive = keepAlive;
      // Turning keep-alive off starts the 10-second idle countdown that the parser thread checks.
      if(!keepAlive) {
         idleSinceMillis = SystemClock.elapsedRealtime();
      } else {
         SystemClock.elapsedRealtime();
      }

   }

   public static void clearListener(BaseActivity act) {
      // Both the activity's reference to the service and the static listener are cleared, so no
      // callbacks arrive until a listener is set again.
      act.dataService = null;
      listener = null;
   }

   public void setListener(BaseActivity activity) {
      listener = activity;
   }

   /**
    * Clearing running ends the parser thread's loop at its next check. onDestroy, the end of the
    * parser thread and reconnect after too many failures all call this.
    */
   private void resetConnection() {
      this.running = false;
      this.connected = false;
      SocketConnection.ready = false;
      SocketConnection.failed = false;
      connection.close();
      // A new connection begins reading packets from the first command, so the offset is reset.
      this.readPos = 0;
   }

   /**
    * Builds one request line: version, "Tip-" plus the command code, session key and secret, and
    * fixed fields. The language index plus one is followed directly by the device id. Then each
    * parameter is added after a ';', and the line ends with ";0;" and CRLF. For example, params
    * {"A","B"} add ";A;B" just before ";0;\r\n". It returns null if building the line throws.
    */
   private String buildRequest(int commandType, String[] params) {
      try {
         String request = AppConfig.getInstance().getVersion() + "Tip-" + commandType + ";" + BaseActivity.sessionKey + ";" + BaseActivity.sessionSecret + ";0;0" + (BaseActivity.languageIndex + 1) + BaseActivity.deviceId;
         if(params != null) {
            for(int i = 0; i < params.length; ++i) {
               request = request + ";" + params[i];
            }
         }

         return request + ";0;\r\n";
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }


   /**
    * Layout: one leading number, then commandLen - 1 character codes. They are passed as {number,
    * trimmed text}, whatever commandType is.
    */
   private void parseTickerNews(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         String list = new String("");
         int x = buf[pos++];

         for(int i = 0; i < commandLen - 1; ++i) {
            list = list + (char)buf[pos++];
         }

         list = list.trim();
         if(listener != null) {
            listener.onOptionsLoaded(new String[]{"" + x, list});
         }
      } catch (Exception e) {
         BaseActivity.logDebug("parseTickernews Exception");
         e.printStackTrace();
      }

   }


   /**
    * Layout: model byte, symbol up to ';', market up to ';', a 32-bit little-endian int, one byte,
    * then two more 32-bit ints.
    */
   private void parseTradeInfo(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         int tModel = buf[pos++];
         String symbol = "";
         char ch = (char)buf[pos++];

         while(ch != ';') {
            symbol = symbol + ch;
            ch = (char)buf[pos++];
         }

         String market = "";
         ch = (char)buf[pos++];

         while(ch != ';') {
            market = market + ch;
            ch = (char)buf[pos++];
         }

         // Little-endian assembly: bytes 0x10, 0x27, 0, 0 give 0x2710 = 10000.
         int ceiling = buf[pos++];
         ceiling |= buf[pos++] << 8;
         ceiling |= buf[pos++] << 16;
         ceiling |= buf[pos++] << 24;
         int index = buf[pos++];
         int count = buf[pos++];
         count |= buf[pos++] << 8;
         count |= buf[pos++] << 16;
         count |= buf[pos++] << 24;
         int index2 = buf[pos++];
         index2 |= buf[pos++] << 8;
         index2 |= buf[pos++] << 16;
         index2 |= buf[pos] << 24;
         // Delivered only while the last request was type 68. Reading past the buffer end throws
         // into the empty catch, and the command is dropped.
         if(listener != null && this.commandType == 68) {
            listener.onPanelsLoaded(new String[]{"" + tModel, symbol, market, "" + ceiling, "" + index, "" + count, "" + index2});
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: market text up to ';' followed by one value byte. It is delivered only for request
    * type 67.
    */
   private void parseSimpleMessage(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         String market = "";
         char ch = (char)buf[pos++];

         while(ch != ';') {
            market = market + ch;
            ch = (char)buf[pos++];
         }

         int value = buf[pos];
         if(listener != null && this.commandType == 67) {
            listener.onSymbolsUpdated(new String[]{"" + value, market});
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: header byte, count byte, then count strings each ending in ';'. Only the string
    * values go to onFieldsUpdated, for request types 67 or 68. A count of zero makes the values[0]
    * assignment throw, and the command is dropped.
    */
   private void parseStringList(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         int header = buf[pos++];
         int count = buf[pos++];
         String[] values = new String[count];
         values[0] = new String("");
         int remaining = count;

         for(int i = 0; remaining > 0; ++i) {
            values[i] = "";
            char ch = (char)buf[pos++];

            while(ch != ';') {
               values[i] = values[i] + ch;
               ch = (char)buf[pos++];
            }

            --remaining;
         }

         String[] withHeader = new String[count + 2];
         withHeader[0] = "" + header;
         withHeader[1] = "" + count;

         for(int i = 2; i < count; ++i) {
            withHeader[i] = values[i - 2];
         }

         if(listener != null && (this.commandType == 67 || this.commandType == 68)) {
            listener.onFieldsUpdated(values);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: symbol;, id byte, title;, 32-bit little-endian int, source;, then hour, minute and
    * second bytes. The parameter commandType is the packet type and hides the field. The delivery
    * gate uses this.commandType, meaning the request, while the branch below uses the packet type.
    */
   private void parseNewsItem(int[] buf, int commandLen, int commandType) {
      try {
         int pos = this.readPos;
         String symbol = new String("");
         char ch = (char)buf[pos++];

         while(ch != ';') {
            symbol = symbol + ch;
            ch = (char)buf[pos++];
         }

         int id = buf[pos++];
         String title = new String("");
         ch = (char)buf[pos++];

         while(ch != ';') {
            title = title + ch;
            ch = (char)buf[pos++];
         }

         int floor = buf[pos++];
         floor |= buf[pos++] << 8;
         floor |= buf[pos++] << 16;
         floor |= buf[pos++] << 24;
         String source = new String("");
         ch = (char)buf[pos++];

         while(ch != ';') {
            source = source + ch;
            ch = (char)buf[pos++];
         }

         int hour = buf[pos++];
         int minute = buf[pos++];
         int second = buf[pos];
         String time;
         // Each time part is padded to two digits, so bytes 9, 5, 30 become "09:05:30".
         if(hour < 10) {
            time = "0" + hour + ":";
         } else {
            time = hour + ":";
         }

         if(minute < 10) {
            time = time + "0" + minute + ":";
         } else {
            time = time + minute + ":";
         }

         if(second < 10) {
            time = time + "0" + second;
         } else {
            time = time + second;
         }

         if(listener != null && (this.commandType == 67 || this.commandType == 68)) {
            // Packet 22 goes to onAccountsLoaded. Packets 23 and 24 both go to onListUpdated, with
            // true and false respectively.
            if(commandType == 22) {
               listener.onAccountsLoaded(new String[]{symbol, "" + id, title, "" + floor, source, time});
            } else if(commandType == 23) {
               listener.onListUpdated(new String[]{symbol, "" + id, title, "" + floor, source, time}, true);
            } else if(commandType == 24) {
               listener.onListUpdated(new String[]{symbol, "" + id, title, "" + floor, source, time}, false);
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Returns a finished ladder, or null while groups are still missing or on any failure. The
    * header holds six ';'-ended text fields: symbol, group id, expected group count, minimum,
    * maximum and step. The numeric fields go through Integer.valueOf, so text that is not a number
    * throws. The catch then clears currentSymbol, and later groups are refused until a new group 1
    * arrives.
    */
   private PriceLadder parseSymbolUpdate(int[] buf, int commandLen) {
      int s = this.readPos;

      try {

         StringBuffer sb = new StringBuffer();
         // The first character is read at s, so the cursor starts one past it.
         int start = s + 1;
         char ch = (char)buf[s];
         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }
         String symbol = sb.toString();

         sb = new StringBuffer();
         ch = (char)buf[start++];

         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }

         int groupId = Integer.valueOf(sb.toString()).intValue();
         sb = new StringBuffer();
         ch = (char)buf[start++];

         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }

         int expectedPrices = Integer.valueOf(sb.toString()).intValue();

         sb = new StringBuffer();
         ch = (char)buf[start++];

         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }

         String minimumPrice = sb.toString();
         sb = new StringBuffer();
         ch = (char)buf[start++];

         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }

         String maximumPrice = sb.toString();
         sb = new StringBuffer();
         ch = (char)buf[start++];

         while(ch != 59) {
            sb.append(ch);
            ch = (char)buf[start++];
         }

         int step = Integer.valueOf(sb.toString()).intValue();
         // A negative or zero step is stored as 0.
         if (step <= 0) {
            step = 0;
         }

         // group 1 starts a new ladder, later groups extend the current one
         if (groupId == 1) {
            this.currentSymbol = new PriceLadder(symbol, ErrorMessages.parseValue(minimumPrice), ErrorMessages.parseValue(maximumPrice), step);
         } else if (this.currentSymbol == null || !this.currentSymbol.getSymbol().equals(symbol)) {
            return null;
         }

         StringBuffer priceBuffer = new StringBuffer();

         // Everything up to the end of this command, readPos + commandLen, is the ';'-separated
         // price list for this group.
         for (; start < commandLen + this.readPos; ++start) {
            priceBuffer.append((char)buf[start]);
         }

         String[] pieces;
         String pieceStr = priceBuffer.toString().trim();

         try {
            // The trimmed text only decides whether there are no pieces. The split itself uses the
            // untrimmed text.
            if (pieceStr.length() == 0) {
               pieces = new String[0];
            } else {
               pieces = priceBuffer.toString().split(";");
            }
         } catch (Exception e) {
            BaseActivity.logError(e);
            pieces = new String[0];
         }

         this.currentSymbol.fillValues(groupId, pieces);
         // The ladder is returned only with its last group. With 3 expected groups, groups 1 and 2
         // return null and group 3 returns the filled ladder.
         if (groupId == expectedPrices) {
            return this.currentSymbol;
         }
      } catch (Exception e) {
         BaseActivity.logError(e);
         this.currentSymbol = null;
      }

      return null;
   }

   /**
    * Layout: code;, four skipped bytes, title;, 32-bit little-endian amount, note;, detail;, hour,
    * minute and second bytes, then a flag character. It is delivered only for request type 67.
    */
   private void parseTradeSummary(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         String code = new String("");
         char ch = (char)buf[pos++];

         while(ch != ';') {
            code = code + ch;
            ch = (char)buf[pos++];
         }

         // four single-byte fields that are not used here
         pos += 4;
         String title = new String("");
         ch = (char)buf[pos++];

         while(ch != ';') {
            title = title + ch;
            ch = (char)buf[pos++];
         }

         int amount = buf[pos++];
         amount |= buf[pos++] << 8;
         amount |= buf[pos++] << 16;
         amount |= buf[pos++] << 24;
         String note = new String("");
         ch = (char)buf[pos++];

         while(ch != ';') {
            note = note + ch;
            ch = (char)buf[pos++];
         }

         String detail = new String("");
         ch = (char)buf[pos++];

         while(ch != ';') {
            detail = detail + ch;
            ch = (char)buf[pos++];
         }

         int hour = buf[pos++];
         int minute = buf[pos++];
         int second = buf[pos++];
         String empty = new String("");
         String emptyTime = empty + empty + ":";
         String time;
         if(hour < 10) {
            time = "0" + hour + ":";
         } else {
            time = hour + ":";
         }

         if(minute < 10) {
            time = time + "0" + minute + ":";
         } else {
            time = time + minute + ":";
         }

         if(second < 10) {
            time = time + "0" + second;
         } else {
            time = time + second;
         }

         char flag = (char)buf[pos];
         if(listener != null && this.commandType == 67) {
            listener.onHeadersUpdated(new String[]{code, title, "" + amount, note, detail, time, "" + flag});
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * This method has no try block, so an exception here goes to parsePackets and ends the rest of
    * that packet. Layout: price type byte mapped through TurkishCharMapper, side byte, level
    * count, then 12 bytes per level: float bits, buy count and sell count, each a 32-bit
    * little-endian value.
    */
   public void parseQuotes(int[] buf, int commandLen) {
      int o = this.readPos;
      char priceType = TurkishCharMapper.toTurkishChar(buf[o++]);
      int side = buf[o++];
      int levelCount = buf[o++];
      Vector<PriceLevel> levels = new Vector<>();
      // When the level count is zero, no callback is made.
      if(levelCount > 0) {
         for(int n = 0; n < levelCount; ++n) {
            PriceLevel level = new PriceLevel();
            int bits = buf[o++];
            bits |= buf[o++] << 8;
            bits |= buf[o++] << 16;
            bits |= buf[o++] << 24;
            level.price = Float.intBitsToFloat(bits);
            int buyCount = buf[o++];
            buyCount |= buf[o++] << 8;
            buyCount |= buf[o++] << 16;
            buyCount |= buf[o++] << 24;
            level.buyCount = buyCount;
            int sellCount = buf[o++];
            sellCount |= buf[o++] << 8;
            sellCount |= buf[o++] << 16;
            sellCount |= buf[o++] << 24;
            level.sellCount = sellCount;
            levels.addElement(level);
         }
         if (listener != null) {
            // A side byte of 1 is passed as true. Any other value is passed as false.
            listener.onOrdersUpdated(levels, priceType, side == 1);
         }
      }

   }


   /**
    * Layout: count byte, then count strings ending in ';'. Each string is split at its first ':'
    * into two columns, and the result replaces DefaultApplication.symbolTable.
    */
   private void parseParams(int[] buf, int commandLen) {
      String[][] serverList = null;

      try {
         int pos = this.readPos;
         int count = buf[pos++];
         String[] tmpServerList = new String[count];
         int remaining = count;

         for(int i = 0; remaining > 0; ++i) {
            String key = "";
            char ch = (char)buf[pos++];

            while(ch != ';') {
               key = key + ch;
               ch = (char)buf[pos++];
            }

            tmpServerList[i] = key;
            --remaining;
         }

         serverList = new String[count][2];

         for(int i = 0; i < count; ++i) {
            String[] parts = tmpServerList[i].split(":", 2);
            serverList[i][0] = parts[0];
            serverList[i][1] = parts[1];
         }
      } catch (Exception e) {
         BaseActivity.logError(e);
      }

      if (serverList != null && serverList.length > 0) {
         int matches = 0;

         // Counts the current table rows whose two columns both appear in the new list. With
         // current rows {A,1} and {B,2} and a new list of {C,3}, the count is 0.
         for(int row = 0; row < DefaultApplication.symbolTable.length; ++row) {
            int length = serverList.length;

            for (int param = 0; param < length; ++param) {
               String[] serverEntry = serverList[param];
               if (DefaultApplication.symbolTable[row][0].equals(serverEntry[0]) && DefaultApplication.symbolTable[row][1].equals(serverEntry[1])) {
                  matches++;
                  break;
               }
            }
         }

         // a list sharing no entry with the current one triggers a reconnect
         if (matches == 0) {
            DefaultApplication.connected = true;
         } else {
            DefaultApplication.connected = false;
         }

         DefaultApplication.symbolTable = serverList;
      }

   }

   private void parseServerType(int[] buf, int commandLen) {
      try {
         // One byte is mapped through ServerType.fromCode. On failure the previous server type is
         // kept.
         DefaultApplication.serverType = DefaultApplication.ServerType.fromCode(buf[this.readPos]);
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Splits the whole command on ';'. Fields 0 to 3 are required; if one is missing, the throw is
    * logged and the row is dropped. Fields 4 to 7 are optional. Field 4 defaults to "000" and
    * fields 5 to 7 default to "EMPITY" when they are missing or blank.
    */
   private void parseTicker(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         StringBuilder list = new StringBuilder();

         for(int i = 0; i < commandLen; ++i) {
            list.append((char)buf[pos + i]);
         }

         String[] fields = list.toString().split(";");

         String symbol = fields[0];
         if(symbol.equals("EGYO")) {
            symbol = fields[0];
         }

         String description = fields[1];
         String market = fields[2];
         String marketModel = fields[3];

         String bidSize = null;
         try {
            bidSize = fields[4];
         } catch (Exception e) {
            ;
         }

         if(bidSize == null || bidSize.trim().length() == 0) {
            bidSize = "000";
         }

         String askSize = null;

         try {
            askSize = fields[5];
         } catch (Exception e) {
            ;
         }

         if(askSize == null || askSize.trim().length() == 0) {
            askSize = "EMPITY";
         }

         String tradeSize;
         if(fields.length > 6) {
            tradeSize = fields[6];
         } else {
            tradeSize = null;
         }

         if(tradeSize == null || tradeSize.trim().length() == 0) {
            tradeSize = "EMPITY";
         }

         String volumeLots;
         if(fields.length > 7) {
            volumeLots = fields[7];
         } else {
            volumeLots = null;
         }

         if(volumeLots == null || volumeLots.trim().length() == 0) {
            volumeLots = "EMPITY";
         }

         // Every row is added. The market is added to tickerCodes only if it is not already there,
         // so tickerCodes holds distinct markets in the order first seen.
         this.symbolRows.add(new String[]{symbol, description, market, marketModel, bidSize, askSize, tradeSize, volumeLots});
         Vector<String> codes = this.tickerCodes;
         int size = codes.size();

         for(int i = 0; i < size; ++i) {
            if(codes.elementAt(i).equals(market)) {
               return;
            }
         }

         this.tickerCodes.add(market);
      } catch (Exception e) {
         BaseActivity.logError(e);
      }

   }

   /**
    * One ';'-ended string is added to messages. Reading past the end drops the command without a
    * trace.
    */
   private void parseHeaderLine(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;

         String str = "";
         for (char ch = (char)buf[pos++]; ch != 59; ch = (char)buf[pos++]) {
            str += ch;
         }
         this.messages.add(str);

      } catch (Exception e) {
         ;
      }
   }

   /**
    * Reads a closing string and, for request type 70, hands the gathered vectors and that string
    * to onTablesLoaded. The same Vector objects are emptied straight after, even when parsing
    * fails. A listener that keeps the references sees them empty once this returns.
    */
   private void flushSession(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;

         String str = "";
         for (char ch = (char)buf[pos++]; ch != 59; ch = (char)buf[pos++]) {
            str += ch;
         }

         if (listener != null && this.commandType == 70) {
            listener.onTablesLoaded(this.messages, this.symbolRows, this.tickerCodes, str);
         }
      } catch (Exception e) {
         ;
      }

      this.symbolRows.removeAllElements();
      this.messages.removeAllElements();
      this.tickerCodes.removeAllElements();
   }

   /**
    * A type character and a row count come first. 'C' rows take 6 bytes: two single bytes stored
    * in columns 1 and 2, and a float in column 0. 'L' rows take 10 bytes: two bytes stored in
    * columns 2 and 3, and floats in columns 0 and 1. 'B' rows take 22 bytes: five floats in
    * columns 0 to 4, and the two leading bytes in columns 5 and 6.
    */
   private void parseGraphData(int[] buf, int commandLen) {
      int p = this.readPos;

      try {
         float[][] rows = null;
         char type = (char)buf[p++];
         int count = buf[p++];

         if (type == 'C') {
            rows = new float[count][3];

            for(int row = 0; row < count; ++row) {
               rows[row][1] = (float)buf[p++];
               rows[row][2] = (float)buf[p++];
               int bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][0] = Float.intBitsToFloat(bits);
            }
         } else if (type == 'L') {
            rows = new float[count][4];

            for(int row = 0; row < count; ++row) {
               rows[row][2] = (float)buf[p++];
               rows[row][3] = (float)buf[p++];
               int bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][0] = Float.intBitsToFloat(bits);
               bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][1] = Float.intBitsToFloat(bits);
            }
         } else if (type == 'B') {
            rows = new float[count][7];

            for(int row = 0; row < count; ++row) {
               int first = buf[p++];
               int second = buf[p++];
               int bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][0] = Float.intBitsToFloat(bits);
               bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][1] = Float.intBitsToFloat(bits);
               bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][2] = Float.intBitsToFloat(bits);
               bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][3] = Float.intBitsToFloat(bits);
               bits = buf[p++];
               bits |= buf[p++] << 8;
               bits |= buf[p++] << 16;
               bits |= buf[p++] << 24;
               rows[row][4] = Float.intBitsToFloat(bits);
               rows[row][5] = (float)first;
               rows[row][6] = (float)second;
            }
         }
         // For any other type character, rows stays null and onMatrixLoaded still receives null.
         if (listener != null) {
            listener.onMatrixLoaded(rows);
         }

      } catch (Exception e) {
         BaseActivity.logDebug("parseGrafikData exception");
         e.printStackTrace();
      }

   }

   /**
    * Reads a list id as text up to ';'; this search is not limited by commandLen. The id is parsed
    * as an int and also stored in BaseActivity.pendingCount. Next come a count byte and the rest
    * of the command as ';'-separated entries. An entry ending in ',' (44) gets flag "1" with the
    * comma removed. Otherwise the flag is "0". For example, "ABC,;XYZ" gives {ABC,1} and {XYZ,0}.
    */
   private void parseSymbolList(int[] buf, int commandLen) {
      int h = this.readPos;

      try {
         String[][] symbols = new String[0][2];
         int count = 0;
         StringBuilder sBuffer = new StringBuilder();
         String list = "";

         while (true) {
            char ch = (char)buf[h];
            if (ch == 59) {
               break;
            }

            list = list + ch;
            ++h;
         }

         int listId = BaseActivity.pendingCount = Integer.valueOf(list);
         int next = h + 1;

         // If decoding the entries fails, the table built so far, or the empty 0-row one, is still
         // delivered below with whatever count was read.
         try {
            count = buf[next++];

            for (; next < this.readPos + commandLen; ++next) {
               sBuffer.append((char)buf[next]);
            }

            String[] parts = sBuffer.toString().split(";");
            symbols = new String[count][2];

            // a trailing comma marks the entry as flagged
            for(int row = 0; row < symbols.length; ++row) {
               if(parts[row].charAt(parts[row].length() - 1) == 44) {
                  symbols[row][0] = parts[row].substring(0, parts[row].length() - 1);
                  symbols[row][1] = "1";
               } else {
                  symbols[row][0] = parts[row];
                  symbols[row][1] = "0";
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Delivered only for request type 60.
         if(this.commandType == 60 && listener != null) {
            listener.onGridUpdated(listId, count, symbols);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Copies commandLen characters: three ';'-separated integers, then a name that runs up to the
    * last character, which is left out. For example, "3;0;9;Name;" gives 3, 0, 9 and "Name". It is
    * delivered for request type 57, and nothing happens when commandLen is 0.
    */
   private void parseIndexData(int[] buf, int commandLen) {
      try {
         int i = this.readPos;
         String text = new String("");
         if(commandLen > 0) {
            for(int index = commandLen; index > 0; i++) {
               text = text + (char)buf[i];
               index--;
            }
            int ind = text.indexOf(";", 0);
            int mIndex = Integer.parseInt(text.substring(0, ind));
            int end = ind + 1;
            ind = text.indexOf(";", end);
            int findex = Integer.parseInt(text.substring(end, ind));
            end = ind + 1;
            ind = text.indexOf(";", end);
            int lindex = Integer.parseInt(text.substring(end, ind));
            ind = ind + 1;
            String ename = text.substring(ind, commandLen - 1);
            if(this.commandType == 57 && listener != null ) {
               listener.onMessage(new String[]{"" + mIndex, "" + findex, "" + lindex, "" + ename});
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * The whole command is text. The part before the first ';' is an integer code and the rest,
    * trimmed, is the message, so "12;Hello" gives 12 and "Hello". Text without ';' or a code that
    * is not a number makes substring or valueOf throw, and the command is dropped. It is delivered
    * only for request type 56.
    */
   private void parseNotification(int[] buf, int commandLen) {
      String ename = new String("");
      int i = this.readPos;
      String symbol = new String("");

      try {
         while(i < this.readPos + commandLen) {
            ename = ename + (char)buf[i++];
         }
         int separator = ename.indexOf(";");
         String code = ename.substring(0, separator);
         ename = ename.substring(separator + 1);
         ename = ename.trim();

         if(this.commandType == 56 && listener != null) {
            listener.onCodeMessage(Integer.valueOf(code), ename);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: an entry count byte, then commandLen - 1 characters of ';'-ended entries. A trailing
    * ',' before the ';' gives flag "1" and is removed. Where indexOf returns -1 or an index of at
    * most 1, that row's cells stay null. It is delivered for request type 60.
    */
   private void parseCodeList(int[] buf, int commandLen) {
      try {
         int pos = this.readPos;
         int list = buf[pos++];
         String text = new String("");

         for(int i = 0; i < commandLen - 1; ++i) {
            text = text + (char)buf[pos++];
         }

         String[][] codes = new String[list][2];

         int start = 0;
         for(int listLine = 0; listLine <= list; ++listLine) {
            int end = text.indexOf(";", start);
            if(end > 1) {
               if(text.substring(end - 1, end).equals(",")) {
                  codes[listLine][0] = text.substring(start, end - 1);
                  codes[listLine][1] = "1";
               } else {
                  codes[listLine][0] = text.substring(start, end);
                  codes[listLine][1] = "0";
               }
            }

            start = end + 1;
         }

         if(this.commandType == 60 && listener != null) {
            listener.onRowsLoaded(codes);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Layout: table id, column count, match count, six more header bytes, then per column a type
    * byte and a name ending in ';', and a final byte. The header passes that last byte in slot 5,
    * with zeros in slots 3 and 4. reset is true for packet type 1 and false for type 2.
    */
   private void parseUpdate(int[] buf, int commandLen, boolean reset) {
      try {
         int pos = this.readPos;
         int tableId = buf[pos++];
         int priceCount = buf[pos++];
         int matchCount = buf[pos];
         // six header bytes follow the match count
         pos += 7;
         String[] tableColumns = new String[priceCount];
         int[] tableTypes = new int[priceCount];
         int remaining = priceCount;

         for(int i = 0; remaining > 0; ++i) {
            tableColumns[i] = "";
            tableTypes[i] = buf[pos++];
            char ch = (char)buf[pos++];

            while(ch != ';') {
               tableColumns[i] = tableColumns[i] + ch;
               ch = (char)buf[pos++];
            }

            --remaining;
         }

         int[] header = new int[]{tableId, priceCount, matchCount, 0, 0, buf[pos]};
         if(listener != null) {
            listener.onPositionsLoaded(header, tableColumns, tableTypes, reset);
         }
      } catch (Exception e) {
         BaseActivity.logDebug("-----------");
         BaseActivity.logDebug("Exception update/refresh");
         e.printStackTrace();
      }

   }

   /**
    * Does nothing while the queue is empty. Otherwise it sends only the newest request.
    */
   private void processPendingRequest() {
      String message;
      synchronized(this.requestLock) {
         if(this.pendingRequests.size() <= 0) {
            return;
         }

         ServerEntry request = this.pendingRequests.lastElement();
         this.pendingRequests.removeAllElements();
         // Bytes still buffered for the previous request are dropped, so they are not parsed under
         // the new commandType.
         this.packetReader.clear();
         this.commandType = request.getCode();
         // A new type-70 request starts the row, message and market gathering from empty.
         if(this.commandType == 70) {
            this.symbolRows.clear();
            this.messages.clear();
            this.tickerCodes.clear();
         }

         requestParams = request.getValues();
         // The request's flag turns the parser thread's 20-second silence check on or off.
         this.setSessionReady(request.isEnabled());

         // The request is sent after requestLock is released, so callers queuing requests do not
         // wait on network I/O or a reconnect.
         message = this.buildRequest(request.getCode(), request.getValues());

      }
      this.sendMessage(message);
   }

   /**
    * If the send fails and the network is up, the service reconnects at once. The reconnect queues
    * the last request again so it goes out on the new socket.
    */
   private void sendMessage(String message) {
      try {
         BaseActivity.logDebug("------------>Request");
         connection.send(message);
      } catch (Exception e) {
         BaseActivity.logError(e);

         try {
            if (BaseActivity.isNetworkConnected(this.getApplicationContext())) {
               this.reconnect();
            }
         } catch (Exception exMsg) {
            BaseActivity.logError(exMsg);
         }
      }
   }

   /**
    * Closes the socket, drops buffered bytes and records the attempt time before connecting again.
    * Failures are handled here and are not thrown to the caller.
    */
   private void reconnect() throws Exception {

      try {
         connection.close();
         this.packetReader.clear();
         this.lastAttemptTime = SystemClock.elapsedRealtime();
         connection.connect();

         synchronized (this.requestLock) {
            // After a successful connect the last request is queued again, unless a newer one is
            // already waiting, so the server gets the same request again.
            if (this.pendingRequests.size() == 0) {
               this.pendingRequests.add(new ServerEntry(this.commandType, requestParams, this.isSessionReady()));
            }
         }

         this.lastPacketTime = SystemClock.elapsedRealtime();
         this.retryCount = 0;
         this.setReconnecting(false);

      } catch (Exception e) {

         // On failure the next server is chosen and reconnecting is set, so the parser thread
         // tries again on its next pass.
         ++this.retryCount;
         connection.serverIndex = (connection.serverIndex + 1) % DefaultApplication.symbolTable.length;
         this.setReconnecting(true);

         // give up after trying every server twice
         if (this.retryCount == DefaultApplication.symbolTable.length * 2) {
            this.retryCount = 0;
            this.resetConnection();
            if (listener != null) {
               listener.onClose();
            }
         }
      }
   }

   private void startParserThread() {
      this.parserThread = new Thread("Parser") {
         @Override
         public void run() {
            BaseActivity.logDebug("Parser Thread is created now");

            try {
               // Loops until resetConnection clears running.
               while(DataService.this.running) {
                  boolean networkUp = false;

                  try {
                     networkUp = BaseActivity.isNetworkConnected(DataService.this.getApplicationContext());
                  } catch (Exception e) {
                     BaseActivity.logError(e);
                  }

                  long currTime = SystemClock.elapsedRealtime();
                  // Returning here skips the reset at the end of run. Stopping the service leads
                  // to onDestroy, which resets the connection.
                  if(!DataService.keepServiceAlive && currTime >= DataService.idleSinceMillis + 10000L) {
                     DataService.this.getApplication().stopService(new Intent(DataService.this.getApplicationContext(), DataService.class));
                     return;
                  }
                  if (networkUp) {
                     // Checked in order of priority: first a failed reconnect is retried, then the
                     // server is rotated after 20000 ms of silence in a ready session, then a
                     // reconnect to the same server is made if the socket shows shutdown, lost
                     // connection or no binding. The last two wait more than 1000 ms after the
                     // last attempt.
                     if (DataService.this.isReconnecting()) {
                        DataService.this.reconnect();
                     } else if (DataService.this.isSessionReady() && currTime > DataService.this.lastPacketTime + 20000L) {
                        if (currTime - DataService.this.lastAttemptTime > 1000L) {
                           DataService.connection.serverIndex = (DataService.connection.serverIndex + 1) % DefaultApplication.symbolTable.length;
                           DataService.this.reconnect();
                        }
                     } else if (DataService.connection.getSocket() != null && (DataService.connection.getSocket().isInputShutdown() || DataService.connection.getSocket().isOutputShutdown() || !DataService.connection.getSocket().isConnected() || !DataService.connection.getSocket().isBound()) && currTime - DataService.this.lastAttemptTime > 1000L) {
                        DataService.this.reconnect();
                     }

                     // Requests are sent after the connection checks, so they go out on a socket
                     // that has just been repaired.
                     DataService.this.processPendingRequest();

                     try {
                        DataService.this.packetReader.readStream(DataService.connection.getDataInput());
                     } catch (Exception e) {
                        BaseActivity.logError(e);
                        // If the read failed because another thread cleared running, the thread
                        // ends without reconnecting.
                        if (!DataService.this.running) {
                           return;
                        }

                        // If a read fails while the service is still running, it moves to the next
                        // server, at most once per 1000 ms.
                        if (currTime - DataService.this.lastAttemptTime > 1000L) {
                           DataService.connection.serverIndex = (DataService.connection.serverIndex + 1) % DefaultApplication.symbolTable.length;
                           DataService.this.reconnect();
                        }
                     }

                     DataService.this.parsePackets();
                  } else {
                     // While offline, the listener gets onClose about every 2 seconds until the
                     // network returns.
                     if(DataService.listener != null) {
                        DataService.listener.onClose();
                     }

                     try {
                        Thread.sleep(2000L);
                     } catch (Exception e) {
                        BaseActivity.logError(e);
                     }
                  }
               }
            } catch (Exception e) {
               // Any exception that escapes the loop tears down the connection before the thread
               // ends.
               DataService.this.resetConnection();
               if(DataService.this.running) {
                  try {
                     Thread.sleep(1000L);
                  } catch (Exception sleepError) {
                     BaseActivity.logError(sleepError);
                  }

                  DataService.this.initialize();
               }

               return;
            }

            // Normal exit after running was cleared. The connection is reset again so the static
            // flags and readPos are left cleared.
            try {
               DataService.this.resetConnection();
            } catch (Exception e) {
               BaseActivity.logError(e);
            }

            BaseActivity.logDebug("Parser Thread is dead now");
         }
      };
      this.parserThread.start();
   }

   /**
    * A destroyed instance is forgotten. A live one whose parser loop has stopped is stopped and
    * forgotten. Any other instance is kept. The listener is set in every case, and the return
    * value is null when there is no usable instance.
    */
   public static DataService attachListener(TradeEventListener activity, int languageIndex) {
      DataService ds = instance;
      if(ds != null) {
         if(ds.destroyed) {
            instance = null;
         } else if(!ds.running) {
            try {
               Intent intent = new Intent(instance.getApplicationContext(), DataService.class);
               instance.getApplication().stopService(intent);
            } catch (Exception e) {
               ;
            }

            instance = null;
         }
      }

      listener = activity;
      return instance;
   }

   /**
    * Runs on its own thread because connect does network I/O, which Android rejects on the main
    * thread. All per-connection state is recreated here.
    */
   private void initialize() {
      (new Thread(new Runnable() {
         @Override
         public void run() {
            // State is rebuilt before connecting. running is set first so that the parser thread's
            // loop runs, and idleSinceMillis is reset so the 10-second idle window starts fresh.
            try {
               BaseActivity.logDebug("initialize data service");
               DataService.this.connected = false;
               DataService.connection = new SocketConnection();
               DataService.this.packetReader = new PacketBuffer();
               DataService.idleSinceMillis = SystemClock.elapsedRealtime();
               DataService.this.symbolRows = new Vector<>();
               DataService.this.messages = new Vector<>();
               DataService.this.tickerCodes = new Vector<>();
               DataService.this.lastPacketTime = SystemClock.elapsedRealtime();
               DataService.this.commandType = 0;
               DataService.this.readPos = 0;
               DataService.this.setReconnecting(false);
               DataService.this.running = true;

               try {
                  DataService.connection.connect();
               } catch (Exception e) {
                  DataService.connection.serverIndex = (DataService.connection.serverIndex + 1) % DefaultApplication.symbolTable.length;
                  DataService.this.reconnect();
               }

               DataService.this.startParserThread();
               DataService.this.connected = true;
               // The listener learns of the service only after the parser thread has started.
               if(DataService.listener != null) {
                  DataService.listener.onServiceBound(DataService.instance);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      })).start();
   }

   /**
    * Only the last request queued before the parser thread's next pass is sent. Earlier ones
    * queued in the same window are discarded.
    */
   public void enqueueRequest(int commandType, String[] params, boolean sessionReady) {
      synchronized(this.requestLock) {
         this.pendingRequests.add(new ServerEntry(commandType, params, sessionReady));
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // START_NOT_STICKY tells Android not to recreate the service after it is killed.
      return START_NOT_STICKY;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.destroyed = false;
      // instance is set before initialize so that onServiceBound receives this service.
      instance = this;
      this.initialize();
   }

   @Override
   public void onDestroy() {
      // Stops the parser loop and closes the socket. destroyed then lets attachListener drop the
      // stale instance.
      this.resetConnection();
      this.destroyed = true;
      BaseActivity.logDebug(" onDestroy-->service destroyed!");
      super.onDestroy();
   }

   /**
    * Written by request handling on the parser thread and read from other callers, so it is
    * guarded by its own lock.
    */
   public boolean isSessionReady() {
      synchronized(this.sessionLock) {
         return this.sessionReady;
      }
   }

   public void setSessionReady(boolean val) {
      synchronized(this.sessionLock) {
         this.sessionReady = val;
      }
   }

   /**
    * Set by reconnect and read by the parser thread on each pass, under a separate lock.
    */
   public boolean isReconnecting() {
      synchronized(this.reconnectLock) {
         return this.reconnecting;
      }
   }

   public void setReconnecting(boolean val) {
      synchronized(this.reconnectLock) {
         this.reconnecting = val;
      }
   }


   /**
    * Lets clients in the same process get this service object from the bound IBinder.
    */
   public class LocalBinder extends Binder {
      public DataService getService() {
         return DataService.this;
      }
   }

   /**
    * Handles every complete packet in the buffer, one after another, until extractPacket returns
    * null. Each extraction refreshes lastPacketTime.
    */
   private void parsePackets() {
      int[] inputBuffer = null;

      try {
         if(this.running) {
            inputBuffer = this.packetReader.extractPacket();
         }

         if(inputBuffer == null) {
            return;
         }

         this.lastPacketTime = SystemClock.elapsedRealtime();
      } catch (Exception e) {
         BaseActivity.logError(e);
      }

      while(inputBuffer != null) {
         try {
            this.readPos = 0;

            // Each command has a one-byte type and a one-byte length. Type 0 marks an extended
            // header with a little-endian 16-bit length whose count includes the type byte. For
            // example 0, 0x2C, 0x01, 3 gives length 300 - 1 = 299 and type 103. The loop stops
            // once fewer than two ints remain, so a zero-length last command is still read.
            while(this.readPos < inputBuffer.length - 1) {
               int commandLen;
               int packetType = inputBuffer[this.readPos++];
               // type 0 marks an extended header: 16-bit length, then the type offset by 100
               if(packetType == 0) {
                  commandLen = inputBuffer[this.readPos++];
                  commandLen += inputBuffer[this.readPos++] << 8;
                  packetType = inputBuffer[this.readPos++] + 100;
                  --commandLen;
               } else {
                  commandLen = inputBuffer[this.readPos++];
               }

               // Type 103, an extended-header command, is handled before the switch and skips its
               // payload directly.
               if(packetType == 103) {
                  this.parseServerType(inputBuffer, commandLen);
                  this.readPos += commandLen;
                  continue;
               }

               String exMessage = "";
               switch(packetType) {
               case 1:
                  this.parseUpdate(inputBuffer, commandLen, true);
                  break;
               case 2:
                  this.parseUpdate(inputBuffer, commandLen, false);
                  break;
               case 3:
                  this.parseSymbolList(inputBuffer, commandLen);
                  break;
               case 4:
                  this.parseNotification(inputBuffer, commandLen);
                  break;
               case 5:
                  this.parseIndexData(inputBuffer, commandLen);
                  break;
               case 6:
                  // continue skips the shared readPos advance at the end of the loop, so the
                  // advance is done here.
                  this.parseParams(inputBuffer, commandLen);
                  this.readPos += commandLen;

                  try {
                     // Set when the server list shares no entry with the old one. The listener
                     // gets the new table, and the connection is rebuilt against it. The modulo
                     // keeps the index in range for a shorter table: index 4 with 2 entries
                     // becomes 0.
                     if(DefaultApplication.connected) {
                        if (listener != null) {
                           listener.onTableLoaded(DefaultApplication.symbolTable);
                        }
                        DefaultApplication.connected = false;
                        connection.serverIndex = connection.serverIndex % DefaultApplication.symbolTable.length;
                        this.reconnect();
                     }
                  } catch (Exception e) {
                     ;
                  }
                  continue;
               case 7:
                  this.parseQuotes(inputBuffer, commandLen);
                  // Quotes count as activity for the silence check even inside a packet that is
                  // already being read.
                  this.lastPacketTime = SystemClock.elapsedRealtime();
                  break;
               case 8:
                  this.parseCodeList(inputBuffer, commandLen);
                  break;
               case 9: {
                  int reason = inputBuffer[this.readPos];
                  if (listener != null) {
                     // For reasons other than 5 and 2, the stored rows 14 and 15 of MMInfo and the
                     // session credentials are cleared before reconnecting. Reasons 5 and 2 are
                     // only reported to the listener. Nothing happens without a listener.
                     if (reason != 5 && reason != 2 ) {
                        LocalDatabase database = new LocalDatabase(this);

                        try {
                           database.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                           database.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                        } catch (Exception e) {
                           ;
                        }
                        database.close();
                        BaseActivity.sessionKey = "0";
                        BaseActivity.sessionSecret = "";

                        this.reconnect();
                     } else if (listener != null) {
                        listener.onStateChanged(reason, false);
                     }
                  }
                  break;
               }
               case 10:
                  // Refresh is signalled only while the last request was type 56.
                  if (this.commandType == 56 && listener != null) {
                     listener.onRefresh();
                  }
                  break;
               case 11:
                  this.parseTickerData(inputBuffer, commandLen);
                  break;
               case 12: {
                  int result = inputBuffer[this.readPos];
                  if(listener != null) {
                      listener.onLoginResult(result);
                  }
                  break;
               }
               case 13: {
                  int tab = inputBuffer[this.readPos];
                  if(listener != null) {
                      listener.onTabSelected(tab);
                  }
                  break;
               }
               case 14:
                  this.parseTickerNews(inputBuffer, commandLen);
                  break;
               case 15: {
                  PriceLadder ladder = this.parseSymbolUpdate(inputBuffer, commandLen);
                  if (ladder != null && listener != null) {
                     listener.onLadderLoaded(ladder);
                  }
                  break;
               }
               case 16:
                  if(listener != null) {
                      listener.onDisconnected();
                  }
                  // Unlike most cases, this does not advance past the payload. The next header is
                  // read straight after this one.
                  continue;
               case 17: {
                  int errorCode = inputBuffer[this.readPos];
                  if(listener != null) {
                      listener.onErrorCode(errorCode);
                  }
                  break;
               }
               case 18: {
                  int pos = this.readPos;
                  // A 16-bit little-endian page number: bytes 0x2C, 0x01 give 300.
                  int page = inputBuffer[pos] | inputBuffer[pos + 1] << 8;
                  if(listener != null) {
                      listener.onPageSelected(page);
                  }
                  break;
               }
               case 19:
                  this.parseGraphData(inputBuffer, commandLen);
                  break;
               case 20: {
                  int pos = this.readPos;

                  try {
                     // The whole command is read as text, trimmed and shown as an alert.
                     for(int i = 0; i < commandLen; ++i) {
                        exMessage = exMessage + (char)inputBuffer[pos++];
                     }

                     exMessage = exMessage.trim();
                     if(listener != null) {
                        listener.onAlert(exMessage);
                     }
                  } catch (Exception e) {
                     BaseActivity.logDebug("parse message exception");
                     e.printStackTrace();
                  }
                  break;
               }
               // Layout: name up to ';' and one value byte, delivered only for request type 67.
               case 21:
                  try {
                     int pos = this.readPos;
                     char xNews = (char)inputBuffer[pos++];

                     while(xNews != ';') {
                        exMessage = exMessage + xNews;
                        xNews = (char)inputBuffer[pos++];
                     }

                     int value = inputBuffer[pos];
                     if(this.commandType == 67 && listener != null) {
                        listener.onNamedValue(exMessage, value);
                     }
                  } catch (Exception e) {
                     ;
                  }
                  break;
               case 22:
                  this.parseNewsItem(inputBuffer, commandLen, 22);
                  break;
               case 23:
                  this.parseNewsItem(inputBuffer, commandLen, 23);
                  break;
               case 24:
                  this.parseNewsItem(inputBuffer, commandLen, 24);
                  break;
               case 25:
                  this.parseSimpleMessage(inputBuffer, commandLen);
                  break;
               case 26:
                  this.parseTradeSummary(inputBuffer, commandLen);
                  break;
               case 27:
                  this.parseTradeInfo(inputBuffer, commandLen);
                  break;
               case 28:
                  this.parseStringList(inputBuffer, commandLen);
                  break;
               case 29:
                  // Types 29 to 31 only matter while a type-70 request is active. Otherwise their
                  // payload is skipped.
                  if(this.commandType != 70) {
                     break;
                  }

                  this.parseTicker(inputBuffer, commandLen);
                  break;
               case 30:
                  if(this.commandType != 70) {
                     break;
                  }

                  this.parseHeaderLine(inputBuffer, commandLen);
                  break;
               case 31:
                  if(this.commandType != 70) {
                     break;
                  }

                  this.flushSession(inputBuffer, commandLen);
                  break;
               default:
                  break;
               }

               // Moves to the next command's header.
               this.readPos += commandLen;
            }
         } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.logDebug("parse and fire parse error");
         }

         try {
            if(this.running) {
               inputBuffer = this.packetReader.extractPacket();
               if(inputBuffer == null) {
                  return;
               }

               this.lastPacketTime = SystemClock.elapsedRealtime();
            }
         } catch (Exception e) {
            e.printStackTrace();
            BaseActivity.logDebug("read packet exception");
         }
      }

   }

   /**
    * The first byte is a type. Type 1 carries commandLen - 1 characters of text. Other types carry
    * two bytes followed by three strings ending in ';'.
    */
   private void parseTickerData(int[] buf, int commandLen) {
      int pos;
      int type;
      try {
         pos = this.readPos;
         // If even the type byte cannot be read, the command is logged and skipped.
         type = buf[pos++];
      } catch (Exception e) {
         e.printStackTrace();
         BaseActivity.logDebug("-------------Exception parseTickerData ----------------------");
         return;
      }

      try {
         String ename;
         if(type == 1) {
            ename = new String("");

            for(int i = 0; i < commandLen - 1; ++i) {
               ename = ename + (char)buf[pos++];
            }
            if(listener != null) {
              listener.onIndexedRows(new int[]{type}, new String[]{ename});
            }
         } else {
            int a = buf[pos++];
            int b = buf[pos++];
            ename = new String("");
            // Starting with a space only lets the loop run once. Each loop keeps the ';' it stops
            // on, and the replace below removes it.
            char ch = 32;

            for(; ch != 59; ++pos) {
               ch = (char)buf[pos];
               ename = ename + ch;
            }
            ch = 32;

            String a2;
            for(a2 = ""; ch != 59; ++pos) {
               ch = (char)buf[pos];
               a2 = a2 + ch;
            }
            ch = 32;

            String b2;
            for(b2 = ""; ch != 59; ++pos) {
               ch = (char)buf[pos];
               b2 = b2 + ch;
            }
            if(listener != null) {
               // For bytes 2, 5, 7 followed by "X;Y;Z;", the listener gets {2,5,7} and
               // {"X","Y","Z"}.
               listener.onIndexedRows(new int[]{type, a, b}, new String[]{ename.replace(";", "").trim(), a2.replace(";", "").trim(), b2.replace(";", "").trim()});
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         BaseActivity.logDebug("parseTickerData exception");
      }

   }
}
