/*
 * Turns an XML response document into a ValueHolder whose type is a ServiceResult carrying status
 * and message, and whose value comes from the XmlParser registered for the request code. parse
 * first hands the ServiceResult to checkResponse, which scans the class, message, OrdersMessage
 * and error tags and runs any message text through translateErrorCode. Only when the status is
 * still 1 does parse compare the first class tag with the request code and pass the whole document
 * to the matching handler. getNodeText is the shared helper used by both steps to read a node's
 * text.
 */
package app.alrerio.dispatch;

import holder.ValueHolder;
import order.RequestType2;
import app.parsers.ResponseParser;
import c.d.a.a.xml.XmlParser;
import app.alrerio.response.AccountBalanceParser;
import app.alrerio.response.DateParser;
import app.alrerio.response.FuturesListHandler;
import app.alrerio.response.GroupsParser;
import app.alrerio.response.OrdersMessageParser;
import app.alrerio.response.OrdersParser;
import app.alrerio.response.PricesParser;
import app.alrerio.response.TransactionHistoryParser;
import app.trade.model.ServiceResult;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VopRequestDispatcher extends ResponseParser{
	/**
	 * Keys are RequestType2 codes, and parse looks up a handler by the same requestFullCode that
	 * the class tag must match. The three order codes each get their own OrdersMessageParser
	 * instance.
	 */
	private HashMap<String, XmlParser> handlers = new HashMap<String, XmlParser>();
	public VopRequestDispatcher(){
		handlers.put(RequestType2.VIOP_GETFILIST.code, new FuturesListHandler());
		handlers.put(RequestType2.VIOP_GETCOLLATERALINFO.code, new GroupsParser());
		handlers.put(RequestType2.VIOP_GETCUSTOMEROVERALL.code, new AccountBalanceParser());
		handlers.put(RequestType2.VIOP_GETCUSTOMERTRANSACTIONS.code, new OrdersParser());
		handlers.put(RequestType2.VIOP_GETAVALIABLEBUSSINESSDAY.code, new DateParser());
		handlers.put(RequestType2.VIOP_GETACCOUNTSTATEMENT.code, new TransactionHistoryParser());
		handlers.put(RequestType2.VIOP_SAVEFUTUREORDER.code, new OrdersMessageParser());
		handlers.put(RequestType2.VIOP_IMPROVEORDER.code, new OrdersMessageParser());
		handlers.put(RequestType2.VIOP_CANCELORDER.code, new OrdersMessageParser());
		handlers.put(RequestType2.VIOP_GETPRICE.code, new PricesParser());
	}

	// status 1 = success, 2 = failure
	protected static void checkResponse(ServiceResult r, Document doc) {
		// Starts at success, and each later check overwrites the earlier ones in order. An
		// OrdersMessage tag can turn an UNKNOWN class or a message tag back into success, and an
		// error tag always ends in failure.
		r.setStatus(1);
		NodeList classTags = doc.getDocumentElement().getElementsByTagName("class");
	    if (classTags != null && classTags.getLength() > 0) {
	      for (int i = 0; i < classTags.getLength(); i++) {
	        // Every class tag is checked, and any one reading UNKNOWN is enough to mark failure.
	        if (getNodeText(classTags.item(i)).equals("UNKNOWN"))
	          r.setStatus(2);
	      }
	    }
	    NodeList messageTags = doc.getDocumentElement().getElementsByTagName("message");
	    if (messageTags != null && messageTags.getLength() > 0) {
	      // Only the first message tag is read; any others are ignored.
	      final String message = getNodeText(messageTags.item(0));
	      r.setMessage(translateErrorCode(message));
	      r.setStatus(2);
	    }
	    NodeList ordersMessageTags = doc.getDocumentElement().getElementsByTagName("OrdersMessage");
	    if (ordersMessageTags != null && ordersMessageTags.getLength() > 0) {
	      final String message = getNodeText(ordersMessageTags.item(0));
	      r.setMessage(translateErrorCode(message));
	      // Success here is decided by the translated text containing one of three fixed phrases,
	      // not by a code. The last two phrases differ only in diacritics, so both spellings of
	      // the reply are accepted.
	      if(r.getMessage().contains("Referans numaranız") || r.getMessage().contains("talebiniz başarıyla alınmıştır") || r.getMessage().contains("talebiniz basariyla alinmistir"))
	    	  r.setStatus(1);
	      else
	    	  r.setStatus(2);
	    }
	    // Runs last, so an error tag overrides any status set above, including an OrdersMessage
	    // success.
	    NodeList errorTags = doc.getDocumentElement().getElementsByTagName("error");
	    if (errorTags != null && errorTags.getLength() > 0) {
	      final String message = getNodeText(errorTags.item(0));
	      r.setMessage(translateErrorCode(message));
	      r.setStatus(2);
	    }
	}

	// The error code is the last five characters of the message; messages without one are matched by key in the catch.
	public static String translateErrorCode(final String s) {
	    // Seeded with the input so that a numeric ending with no matching case returns the text
	    // unchanged.
	    String message = s;
	    try {
	      // For "Hata 10006" the ending "10006" becomes 10006 and the matching case replaces the
	      // whole message. An input shorter than five characters throws here, and a non-numeric
	      // ending throws at parseInt.
	      final String errorCode = s.substring(s.length() - 5, s.length());
	      final int icode = Integer.parseInt(errorCode);
	      // There is no default branch, so unlisted codes such as 10001 fall through and keep the
	      // original message.
	      switch (icode) {
	        case 10002: {
	          message = "Bitiş tarihi başlangıç tarihinden büyük olamaz.";
	          break;
	        }
	        case 10003: {
	          message = "Geçersiz iş günü.";
	          break;
	        }
	        case 10005: {
	          message = "Seçili sözleşmenin isim bilgisine erişilemedi.";
	          break;
	        }
	        case 10006: {
	          message = "Verilen emir için teminat yeterli değil.";
	          break;
	        }
	        case 10007: {
	          message = "Adet 0 dan büyük olmalıdır.";
	          break;
	        }
	        case 10008: {
	          message = "Emrin bitiş tarihi son işlem tarihinden sonra.";
	          break;
	        }
	        case 10009: {
	          message = "Seçili müşterinin VIOP hesabı geçerli değil.";
	          break;
	        }
	        case 10010: {
	          message = "Hatalı fiyat adımı.";
	          break;
	        }
	        case 10011: {
	          message = "Price can not be bigger than momentary max price.";
	          break;
	        }
	        case 10012: {
	          message = "Price can not be smaller than momentary min price.";
	          break;
	        }
	        case 10017: {
	          message = "İlgili Şube ismi GTP veritabanında bulunamadı.";
	          break;
	        }
	        case 10038: {
	          message = "There aren't any customer record for selected customer ext id.";
	          break;
	        }
	        case 10051: {
	          message = "There aren't any account no record for selected customer.";
	          break;
	        }
	        case 10054: {
	          message = "An error occured while adding expense for contract redemption.";
	          break;
	        }
	        case 10058: {
	          message = "An error occured while cancelling expense records.";
	          break;
	        }
	        case 10071: {
	          message = "Current balance couldn't be retrieved.";
	          break;
	        }
	        case 10072: {
	          message = "İlgili sözleşme ve müşteriye ait bir gerçekleşme bulunamadı.";
	          break;
	        }
	        case 10080: {
	          message = "Yeni adet, orijinal emir adedinden büyük olmalıdır.";
	          break;
	        }
	        case 10081: {
	          message = "Yeni adet, orijinal emir gerçekleşme adedinden büyük olmalıdır.";
	          break;
	        }
	        case 10082: {
	          message = "Seçili emir silinmiş. Silinmiş bir emre iyileştirme ya da iptal yapılamaz.";
	          break;
	        }
	        case 10083: {
	          message = "Zaten iyileştirme ya da iptal talebi olan bir emre iyileştirme ya da iptal yapılamaz.";
	          break;
	        }
	        case 10084: {
	          message = "Seçili emrin statüsü işlem için uygun değil.\nEmir listesinde statüsü 'ACTIVE' olan emirler iyileştirilebilir ya da iptal edilebilir.";
	          break;
	        }
	        case 10088: {
	          message = "Yeni emir sıra no alırken hata oluştu.";
	          break;
	        }
	        case 10089: {
	          message = "An error occured while saving order record into GTP database.";
	          break;
	        }
	        
	        case 10096: {
	          message = "An Error occured while updating completeds table.";
	          break;
	        }
	        
	        case 10097: {
	          message = "Seçili VOBKE ID zaten kullanılmış.";
	          break;
	        }
	        
	        case 10100: {
	          message = "Realized units can not be bigger than order units.";
	          break;
	        }
	        case 10107: {
	          message = "İyileştirilecek emir bulunamadı.";
	          break;
	        }
	        case 10108: {
	          message = "İyileştirilmek istenen emrin statüsü elde edilemedi.";
	          break;
	        }
	        case 10109: {
	          message = "Emir adedi 0'dan küçük alamaz.";
	          break;
	        }
	        case 10110: {
	          message = "Eski emir ile yeni emir aynıdır.";
	          break;
	        }
	        case 10111: {
	          message = "GTP Emir tablosuna (FUTURES_TRANS) kayıt girilirken hata oluştu.";
	          break;
	        }
	        case 10164: {
	          message = "Girilen adet maksimum adetten büyük.";
	          break;
	        }
	        case 10165: {
	          message = "Geçmiş tarihli emir girilemez.";
	          break;
	        }
	        case 10166: {
	          message = "Tamamı gerçekleşmiş bir emre iyileştirme yapılamaz.";
	          break;
	        }
	        
	        case 10169: {
	          message = "Ending date bigger than maturity date.";
	          break;
	        }
	        case 10170: {
	          message = "Şartlı emirlerin şart fiyatı 0 olamaz.";
	          break;
	        }
	        case 10171: {
	          message = "Kısa (short) emirlerde şart fiyatı piyasa fiyatının altında olmalıdır.";
	          break;
	        }
	        case 10172: {
	          message = "Uzun (long) emirlerde şart fiyatı piyasa fiyatının üstünde olmalıdır.";
	          break;
	        }
	        case 10179: {
	          message = "Tarihli emirlerde başlangıç ve bitiş tarihleri aynı olamaz.";
	          break;
	        }
	        case 10204: {
	          message = "Invalid price step.";
	          break;
	        }
	        case 10205: {
	          message = "Price condition can not be bigger than momentary max price.";
	          break;
	        }
	        case 10206: {
	          message = "Price condition can not be smaller than momentary min price.";
	          break;
	        }
	        case 10210: {
	          message = "Fiyat sıfırdan büyük olmalı.";
	          break;
	        }
	      }
	    }
	    catch (Exception e) {
	      // Matching ignores case but must cover the whole message, so a key with extra
	      // surrounding text comes back untranslated.
	      if (message.equalsIgnoreCase("@TD_TOTAL_COLLATERAL_LESS_THAN_INITIAL_REQ")) {
	        message = "Toplam teminat ve anlık kar zararınız, başlangıç teminatınızdan düşük.";
	      }
	      else if (message.equalsIgnoreCase("@TD_TOTAL_COLLATERAL_LESS_THAN_WAITING_PREMIUM")) {
	        message = "Toplam teminat ve anlık kar zararınız, ödenecek primden düşük.";
	      }
	      else if (message.equalsIgnoreCase("@TD_TOTAL_COLLATERAL_LESS_THAN_REQ_COLLATERAL")) {
	        message = "Toplam teminat ve anlık kar-zararınınz, gerekli teminattan düşük.";
	      }
	      else if (message.equalsIgnoreCase("@TD_ORDER_CHANGED_TRY_AGAIN")) {
	        message = "Emir değişmiş, tekrar deneyiniz.";
	      }
	      else if (message.equalsIgnoreCase("@TD_DEMAND_IN_EXAPI_OUT_QUEUE")) {
	        message = "Son talep gönderilmek üzere emir şu anda değiştirilemez.";
	      }
	    }
	    // Returns either a replacement text or the input as given.
	    return message;
	  }

	public static String getNodeText(final Node n) {
		try {
			// Reads the first child's value, which is the text for an element that holds text. A
			// null node or a childless element throws and yields an empty string. A first child
			// that is itself an element has a null value under DOM, so the result is null rather
			// than empty.
			return n.getFirstChild().getNodeValue();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public ValueHolder parse(final String requestFullCode,final String symbolText,final Document document) {
		final ValueHolder returnHolder = new ValueHolder();
		// Pre-sets status 1 with an empty message; checkResponse then changes this same
		// ServiceResult instance.
		returnHolder.setType(new ServiceResult("",1));
		checkResponse((ServiceResult) returnHolder.getType(),document);

		// On failure the holder is returned with no value, leaving only the status and message for
		// the caller.
		if (((ServiceResult) returnHolder.getType()).getStatus() != 1) return returnHolder;
		final NodeList classTags = document.getDocumentElement().getElementsByTagName("class");
		// The handler is always chosen by requestFullCode, even when the class tag reads
		// VIOP_CANCELORDERVIOP. With no class tag, item(0) is null, getNodeText returns an empty
		// string, and the status becomes 2 with no message.
		if(getNodeText(classTags.item(0)).equals(requestFullCode) || getNodeText(classTags.item(0)).equals("VIOP_CANCELORDERVIOP"))
			returnHolder.setValue(handlers.get(requestFullCode).parse(document));
		else
			((ServiceResult) returnHolder.getType()).setStatus(2);
		return returnHolder;
	}
}
