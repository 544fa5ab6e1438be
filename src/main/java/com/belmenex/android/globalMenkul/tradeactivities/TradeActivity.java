/*
 * Base activity for trade screens that supplies shared pieces. It holds a two-column text table
 * read as texts[row][languageIndex], and price-grid helpers that test and move prices against the
 * step DefaultApplication returns for a price. It also has a symbol lookup over the cached
 * security groups, and order checks that report the first failure through the message field and
 * dialog 66. Dialogs are built once per id in onCreateDialog and get fresh text in
 * onPrepareDialog, so message or newsMessage must be set before the dialog is shown. onResume
 * attaches this activity as a DataService listener and onPause clears it, while ticker updates
 * from onIndexedRows and tab changes are applied on the UI thread.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;
import app.trading.model.SecurityGroup;
import app.trading.model.TickSpec;
import app.alrerio.common.ViopStrings;
import order.Contract;
import order.Validity;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class TradeActivity extends BaseActivity {
	/**
	 * May stay null; every use in this class checks for null first, so a screen without a ticker
	 * passes through the ticker updates, pause and resume untouched.
	 */
	public TickerView tickerView;
	public CustomTabView ct;
	/**
	 * message is the text of dialogs 66 and 67, and newsMessage is the text of dialog 71; the
	 * validators write message just before asking for dialog 66. Both start as empty strings.
	 */
	public String message = "", newsMessage = "";
	public static int tickerCount;

	/**
	 * Rows are read by position, for example texts[87], texts[34] and texts[190] in the
	 * validators, so inserting or removing a row shifts every later index, duplicate rows
	 * included. Every row holds exactly two entries, so languageIndex must be 0 or 1 or the lookup
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final String texts[][] = { { "Miktar", "Quantity" },
			{ "Geçerlilik Süresi", "Validity" },
			{ "Emir Tipi", "Order Type" },
			{ "Fiyat Tipi", "Price Type" },
			{ "Varsayılan Fiyat", "Default Price" },
			{ "Risk Mesaj Gösterim Tipi", "Risk Message Display Type" },
			{ "Lütfen Geçerlilik Süresini Seçiniz",
					"Please choose order validity" },
			{ "Emir Tipi Seçiniz", "Choose order type" },
			{ "Fiyat Tipini Seçiniz", "Choose price type" },
			{ "Varsayılan Fiyat Seçiniz", "Choose default price" },
			{ "Risk mesaj gösterim tipini seçiniz",
					"Choose warning message display type" },
			{ "Hiç Gösterme", "Never" },
			{ "İlk işlemde Göster", "Show only for the first transaction" },
			{ "Herzaman Göster", "Always" }, { "Portföy", "Portfolio" },
			{ "Detay", "Details" }, { "AL", "BUY" }, { "SAT", "SELL" },
			{ "Seçenekler", "Options" }, { "Bekleyen", "Open" },
			{ "Gerçekleşen", "Executed" }, { "İptal Edilen", "Cancelled" },
			{ "Emirler", "Order Management" },
			{ "Emir Detayı", "Order Details" }, { "İptal Et", "Order Cancel" },
			{ "Böl", "Order Divide" }, { "Vazgeç", "Cancel" },
			{ "Yeni Emir", "New Order" },
			{ "Lütfen miktar giriniz", "Please enter quantity" },
			{ "EMİR TİPİNİ SEÇİNİZ", "CHOOSE ORDER TYPE" },
			{ "GEÇERLİLİK SÜRESİNİ SEÇİNİZ", "CHOOSE VALIDATION TIME" },
			{ "FİYAT TİPİNİ SEÇİNİZ", "CHOOSE PRICE TYPE" },
			{ "FİYAT SEÇİNİZ", "CHOOSE PRICE" },
			{ "Lütfen hisse seçiniz", "Please choose stock." },
			{ "Lütfen fiyat giriniz.", "You must enter the price." },
			{ "İşlem Onayı", "Transaction Confirmation" },
			{ "TL'nin altında tutarı olan emirler PİYASA fiyatından gönderilmelidir.",
					"TL is under the minimum required amount.It must be sent as an Market order." },
			{ "Durum", "Status" }, { "Fiyat", "Price" },
			{ "Emir İptali", "Order Cancelation" },
			{ "Emir Tek Seansa Çekme", "Order Replacement as Sessional" },
			{ "Emir Bölme", "Order Division" },
			{ "Emir Düzeltme", "Order Replacement" },
			{ "ALIŞ EMRI ONAYI", "BID ORDER CONFIRMATION" },
			{ "SATIŞ EMRI ONAYI", "ASK ORDER CONFIRMATION" },
			{ "Düzelt", "Order Replace" },
			{ "Tek Seansa Çek", "Replace Order as Sessional" },
			{ "Emir iletildi.", "Order transmitted" },
			{ "Emir iletilemedi.", "Order cannot be transmitted" },
			{ "Sorgu başarısız", "Unsuccessful request" },
			{ "Bilinmeyen borsa bilgisi", "Unknown market data" },
			{ "İşlemi Onaylıyorum", "Accept" }, 
			{ "Menkul", "Stock" },
			{ "İşlem Tipi", "Transaction Type" },
			{ "Eski", "Old" }, { "Yeni", "New" },
			{ "Miktar ve fiyat eş zamanlı değiştirilemez", "Price and quantity cannot be changed at the same time."  },
			{"Müşteri \n Çıkışı", "Logout"},
			{"Oturumunuzu kapatmak istediğinizden emin misiniz?", "Your session will be closed.Are you sure ?"},
			{"Oturum Kapat", "Logout"},
			{"Yükleniyor", "Loading"},
			{"Exemplar'ı Aç", "Open Exemplar"},
			{"Fiyat", "Remind if price is"},
			{"küçükse hatırlat", "smaller than"},
			{"küçük eşitse hatırlat", "smaller or equal to"},
			{"eşitse hatırlat", "equal to"},
			{"büyük eşitse hatırlat", "greater or equal to"},
			{"büyükse hatırlat", "greater than"},
			{"TL'den", "TL"},
			{"Hatırlatıcıyı Ayarla", "Setup Reminder"},
			{"Haber Alarmı Ekle", "Add News Alarm"},
			{"Haber alarmları sunucudan alınamadı", "Cannot download news alarms from server"},
			{"Haber alarmı eklenemedi", "Cannot add news alarm."},
			{"Haber alarmı silinemedi", "Cannot delete news alarm."},
			{"Hatırlatıcı", "Reminder"},
			{"Açık", "On"},
			{"Kapalı", "Off"},
			{"Haber alarmı güncellenemedi.", "Cannot update news alarm."},
			{"Açılışta hatırlatıcıyı aç", "Open remainder at start up"},
			{"BAŞLAT", "START"},
			{"DURDUR", "STOP"},
			{"BIST", "BIST"},
			{"Vob", "Vob"},
			{"Hesap Özeti", "Account Summary"},
			{"Hisse Alış-Satış Emri", "Stock Bid-Ask Order"},
			{"Emir Takip", "Stock Orders"},
			{"Ayarlar", "Settings"},
			{"Sembol fiyat bilgileri alınamadı.", "Symbol price data cannot be loaded"},
			{"Fiyat hatırlatıcı ayarlandı.", "Price reminder has been setup."},
			{"Fiyat hatırlatıcı ayarlanamadı.", "Cannot setup price reminder."},
			{"Haber Alarmı", "News Reminder"},
			{"Beklenmeyen bir hata oluştu.", "An unexpected error has occured."},
			{"Pin kayıt işleminiz tamamlanamadı. Tekrar denemek ister misiniz? (Hayırı seçmeniz durumunda gecikmeli sunucuya yönlendirileceksiniz.)", "An error occured during pin registiration.Would you like to try again? (If you choose no then you will be directed to the delayed server."},
			{"Sunucuyla bağlantı kurulamadı", "Can not establish connection to server"},
			{"Sunucudan dönen yanıt anlaşılamadı", "Unkown server response"},
			{"İstek iletildi", "Transmission successfull"},
			{"İstek iletilemedi", "Transmission unsuccessfull"},
			{"Açığa Satış", "Short Selling"},
			{"EMİR TİPİ SEÇİMİ","ORDER TYPE SELECTION"},
			{"FİYAT TİPİ SEÇİMİ","PRICE TYPE SELECTION"},
			{"GEÇERLİLİK SÜRESİ SEÇİMİ","VALIDITY SELECTION"},
			{"AÇIĞA SATIŞ TİPİ SEÇİMİ","SHORT-SELLING SELECTION"},
			{"Zincir Emir","Chain Order"},
			{"Hata! Symbol tanımı cihazda eksik olduğundan emir iletilemedi!","Error! Since symbol definition does not exists on the device, order cannot be transmitted."},
			{"EMIR IPTALI","ORDER CANCELATION"},
			{"Hatalı istek","Invalid request"},
			{"Hisse/Varant İşlemleri","Stock/Varrant Transactions"},
			{"VOB İşlemleri","VIOP Transactions"},
			{"Portföy Özeti","Portfolio Summary"},
			{"Hisse Emir Girişi","Stock Order Entry"},
			{"Anlık Hisse Portfoyü","Instant Stock Portfolio"},
			{"Pozisyonlar","Pozitions"},
			{"VIOP Teminatlarım","VIOP Colleterals"},           
			{"Kalan Miktar","Remaing Quantity"},    
			{"Hatalı miktar : Toplam miktar satışı orjinal emirdeki kalan miktarı geçemez!","Invalid quantity : Total lot count cannot exceed remaining quantity"},    
			{"Hatalı fiyat : Fiyatı ancak iyileştirebilirsiniz.","Invalid price value: Price value cannot be worsened."},
			{"Hata: Sembol bilgileri mevcut değil!","Error: Missing Symbol information"},
			{"G. Tutar","F. Amount"},       
			{"Bölünme Sonrası","After Division"},           
			{"Tutar","Amount"},             
			{"Referans","Reference"},       
			{"EMIR BOLME ONAYI","ORDER DIVISION CONFIRMATION"},             
			{"Eski Miktar","Old Quantity"},                 
			{"Eski Fiyat","Old Price"},     
			{"Yeni Miktar","New Quantity"},                 
			{"Yeni Fiyat","New Price"},     
			{"Eski Geçerlilik Süresi","Old Validity"},              
			{"Yeni Geçerlilik Süresi","New Validity"},              
			{"Hatalı miktar","Invalid quantity"},           
			{"Hatalı fiyat","Invalid price"},               
			{"Hatalı geçerlilik süresi","Invalid validity"},                
			{"Anlık Portföyüm","Instant Portfolio"},        
			{"EMIR DUZELTME ONAYI","ORDER REPLACE CONFIRMATION"},
			{"Geçerlilik Tarihi","Expiration Date"},        
			{"Şart Fiyatı","Activation Price"},                     
			{"Sözleşme Seçimi","Contract Selection"},               
			{"Sözleşme","Contract"},        
			{"Lütfen şart fiyatı seçiniz","You hava to choose activation price"},           
			{"Lütfen geçerlilik tarihi seçiniz","You have to choose expiration date"},              
			{"Hata! Sözleşme bilgilerine erişlemedi.","Error! Cannot find contract information"},            
			{"Eski Geçerlilik Tarihi","Old Expiration Date"},               
			{"Eski Şart Fiyatı","Old Activation Price"},            
			{"Yeni Geçerlilik Tarihi","New Expiration Date"},               
			{"Yeni Şart Fiyatı","New Activation Price"},            
			{"Toplu İptal","Mass Cancel"},          
			{"Toplu Düzelt","Mass Modify"},         
			{"Hisse","Stock"},                                      
			{"Adet","Quantity"},            
			{"Sözleşme fiyatları indirilemedi!","Cannot download contract prices!"},
			{"Portföy - Özet","Portföy - Özet"},
			{"Hisse İşlemleri","ISE Transactions"},
			{"Hesap No","Account No"},
			{"İşlem Kuralları Bildirim Formunu okudum, onaylıyorum","İşlem Kuralları Bildirim Formunu okudum, onaylıyorum"},
		    {"Devam edebilmek için İşlem Kuralları Bildirim Formunu onaylamalısınız.","Devam edebilmek için İşlem Kuralları Bildirim Formunu onaylamalısınız."},
		    {"İşlem Kuralları Bildirim Formu", "İşlem Kuralları Bildirim Formu"},
		    {"Aktif", "Active"},
		    {"Taban", "Limit Down"},
		    {"Tavan", "Limit Up"},
		    {"Kaydet", "Save"},
		    {"Sözleşme Alış-Satış", "Sözleşme Alış-Satış"},
		    {"İşlem Limiti", "Transaction Limit"},
		    {"Düzelt", "Replace"},
		    {"Müşteri Girişi", "Customer Login"},
		    {"Müşteri Çıkışı", "Logout"},
		    {"Hesaplarım", "My Accounts"},
		    {"Emir iletimi sırasında hata oluştu. \n Lütfen emirlerinizi kontrol ediniz", "An error occured during transmission \n Please check your orders"},
		    {"Açığa Satış işlemlerinde geçerlilik süresi seanslık olmalıdır!", "Açığa Satış işlemlerinde geçerlilik süresi seanslık olmalıdır!"},
		    {"Ayni fiyata düzeltme yapamazsınız.", "Ayni fiyata düzeltme yapamazsınız."},
		    {"Ayni fiyata bölme yapamazsınız.", "Ayni fiyata bölme yapamazsınız."},
		    {"Aktif Fiyata Çek", "Aktif Fiyata Çek"},
		    {"Geçmiş tarihe emir girişi yapamazsınız.", "Geçmiş tarihe emir girişi yapamazsınız."},
		    {"Açığa satış emirleri aktif fiyattan verilemez", "Açığa satış emirleri aktif fiyattan verilemez"},
		    {"Sadece afe, kafe emirleri piyasa fiyatından verilebilir.", ""},
		    {"Afe ve kafe emirleri sadece piyasa fiyatından verilebilir.", "Afe ve kafe emirleri sadece piyasa fiyatından gınderilebilir."},
		    {"Afe ve kafe emirleri sadece seanslık verilebilir.", "Afe ve kafe emirleri sadece seanslık olabilir."},
		    {"Afe ve kafe emirleri ile açığa satış yapılamaz.", "Afe ve kafe emirleri ile açığa satış yapılamaz."},
		    {"Varant ve borsa yatırım fonlari için afe ve kafe emir tipleri seçilemez.", ""},
		    {"Açığa satış emirleri sadece seanslık verilebilir", "Açığa satış emirleri sadece seanslık verilebilir"},
		    {"Kar-Zarar Raporu", "Profit-Loss Reports"},
		    {"VIOP Emir Girişi", "VIOP Emir Girişi"},
		    {"VIOP İşlemleri", "VIOP Transactions"},
		    {"Günlük İşlemler", "Daily Transactions"},
		    {"Gerekli Başlangıç Teminatı", "Required Initial Margin"},
		    {"SMM", "SMM"},
		    {"Piyasa fiyat tipli emirde fiyat tipi sadece Piyasa-En iyi fiyat  olarak değiştirilebilir.", "Piyasa fiyat tipli emirde fiyat tipi sadece Piyasa-En iyi fiyat  olarak değiştirilebilir."},
		    {"Fiyat tipi kapanışa değiştirilemez.", "Fiyat tipi kapanışa değiştirilemez."},
		    {"Yeni miktar orjinal miktardan büyük olamaz.", "Yeni miktar orjinal miktardan büyük olamaz."},
		    {"Emriniz iletilmek üzere kaydedildi.Lütfen Emirlerinizi Kontrol Ediniz!", "Emriniz iletilmek üzere kaydedildi.Lütfen Emirlerinizi Kontrol Ediniz!"},
		    {"Kapanış Fiyat Tipli Emir Sadece Seanslık Gönderilebilir!", "Kapanış Fiyat Tipli Emir Sadece Seanslık Gönderilebilir!"},
		    {"Lütfen bir sözleşme seçiniz.", "Lütfen bir sözleşme seçiniz."},
		    {"Seçilen sözleşme işleme kapalı, lütfen başka bir sözleşme seçiniz.", "Seçilen sözleşme işleme kapalı, lütfen başka bir sözleşme seçiniz."},
		    {"Lütfen miktar bilgisini giriniz.", "Lütfen miktar bilgisini giriniz."},
		    {"Kapanış Fiyat Tipli Emir sadece Kalanı Pasife Yaz tipinde gönderilebilir!", "Kapanış Fiyat Tipli Emir sadece Kalanı Pasife Yaz tipinde gönderilebilir!"},
		    {"Piyasa ve Piyasa-En iyi Fiyattan Fiyat Tipli Emirler, GIE ve KIE emir tipleri ile sadece Seanslık gönderilebilir!", "Piyasa ve Piyasa-En iyi Fiyattan Fiyat Tipli Emirler, GIE ve KIE emir tipleri ile sadece Seanslık gönderilebilir!"},
		    {"Miktar ve fiyatı aynı anda değiştiremezsiniz", "Can't change price and quantity"},
		    {"Yeni miktar , emir adedinden büyük olamaz.", "Yeni miktar , emir adedinden büyük olamaz."},
		    {"Serbest Teminat", "Free Collateral"},
		    {"No'lu hesabınızın hisse yetkisi bulunmamaktadır.", "Current account does not have authorization for ISE transactions."},
		    {"No'lu hesabınızın vadeli işlem ve opsiyon yetkisi bulunmamaktadır.", "Current account does not have authorization for VIOP transactions."},
		    {"Bilgi", "Information"},
	    	{"Kar-Zarar Raporu", "Profit-Loss Report"},
	    	{"Alış Zincir Emir Ekle", "Add Buying Chain Order"},
	    	{"Satış Zincir Emir Ekle", "Add Selling Chain Order"},
	    	{"", ""},
			{"Açığa Satış Kapama", "Açığa Satış Kapama"},
			{"AÇIĞA SATIŞ KAPAMA SEÇİMİ", "AÇIĞA SATIŞ KAPAMA SEÇİMİ"},
			{"Portföy Özetimde ve Anlık portföyümde tüm hesapları göster", "Anlık portföyümde tüm hesapları göster"},
			{"Tümü", "All"},
			{"Ana Emir", "Main Order"},
			{"A/S", "B/S"},
			{"Açığa alış", "Short buying"},
			{"Valor Tarihi", "Valor Date"},
			{"Emir Gerçekleştiğinde Bilgilendir", "Send Notification When ordered"},
			{"Bu hisse senedinde brüt takas uygulanmaktadır.", "Bu hisse senedinde brüt takas uygulanmaktadır."},
			{"Bilgi", "Information"},
			{"Alış Zincir Emir Ekle", "Add Chain Buy Order"},
	    	{"Satış Zincir Emir Ekle", "Add Chain Sell Order"},
	    	{"Ana Emir", "Main Order"},
	    	{"Fiyat Tipi", "Price Type"},
	    	{"Emir Gerçekleştiğinde Bilgilendir", "Send Notification When ordered"},
	    	{"Bir hata oluştu. Lütfen tekrar deneyiniz.", "Bir hata oluştu. Lütfen daha sonra tekrar deneyiniz."},
	    	{"Açığa Satış Emri Onayı", ""},
	    	{"İşlem", "Transaction"},
	    	{"Süre Tipi", "New Expiration Date"},
	    	{"Emir No", "Number Order"},
	    	{"Görünen Adet", "Görünen Adet"},
	    	{"Görünen Adedi Giriniz", "Görünen Adedi Giriniz"},
	    	{"Görünen adet emir adetinden küçük olmalıdır.", "Görünen adet emir adetinden küçük olmalıdır."},
	    	{"Seçtiğiniz fiyat tipi zincir emirde desteklenmemektedir", "Selected price type doesn't support in chain order"},
	    	{"Portföyüm Özet", "Instant Portfolio Summary"},
	    	{"Varlıklarım", "Assets"},
	    	{"Varant Emir Girişi", "Warrant Order Entry"},
	    	{"Raporlar", "Reports"},
	    	{"Bakiye Detay", "Balabce Detail"},
	    	{"ŞART EMİR SAYFASI", "CONDITIONAL PAGE"},
	    	{"TAMAM", "DONE"},
	    	{"Şart Sözleşmesi", "Trigger Contract"},
	    	{"Şart Fiyat Tipi", "Trigger Price Type"},
	    	{"Şart Fiyat Yönü", "Trigger Price Side Type"},
	    	{"SÜRE TİPİ SEÇİMİ", "Viop Order Validaty"},
	    	{"Eski Süre Tipi", "Old Viop Order Validaty"},
	    	{"Yeni Süre Tipi", "New Viop Order Validaty"},
	    	{"Seans", "Session"},
	    	
	    	
	    	};
	
	/**Alış satıs miktarlarının başlangıç tick değerinin, bir tick kadar katı olması gerekmektedir**/
	public static double checkPriceStep(EditText tv,Instrument ins) {
		// Empty or non-numeric field text makes Double.parseDouble throw NumberFormatException,
		// which reaches the caller unhandled; the parsed value then goes through the double
		// overload.
		return checkPriceStep(Double.parseDouble(tv.getText().toString()), ins);
	}

	/** The same check for a price that is already parsed, such as one shown with grouping. */
	public static double checkPriceStep(double dblInput,Instrument ins) {
		// The step is looked up for this instrument at this price, so one instrument can use
		// different steps in different price ranges.
		double tickSize  = DefaultApplication.getStepForPrice(ins,dblInput);
		// BigDecimal.valueOf goes through Double.toString, so 0.05 stays exactly 0.05. new
		// BigDecimal(double) would carry the binary expansion, and the remainder below would never
		// come out zero.
		BigDecimal b1 = BigDecimal.valueOf(dblInput);
		// A step of zero would make the remainder call below throw ArithmeticException.
		BigDecimal b2 = BigDecimal.valueOf(tickSize);
		// No remainder means the price sits on the tick grid. Example: 10.25 by 0.05 leaves 0, so
		// it returns 0.0. 10.27 by 0.05 leaves 0.02 and it returns the tick 0.05 instead, so any
		// non-zero result means the price is off-grid.
		if (b1.remainder(b2).signum() == 0) {
			return 0.0;
		}else{
			return DefaultApplication.getStepForPrice(ins,dblInput);
		}
	}
	
	/**
	 * Walks every SecurityGroup in ViopStrings.cache and each of its legs, comparing trimmed
	 * symbol text without regard to case, and returns the first match or null when none matches.
	 * HashMap iteration order is unspecified, so if two groups share a symbol either one may come
	 * back. A null displayCode throws NullPointerException on trim.
	 */
	public static TickSpec findTickSpec(String displayCode){
    	HashMap<String, SecurityGroup> map = ViopStrings.cache;
    	Iterator keys = map.keySet().iterator();

    	while (keys.hasNext()) {
    		String s = (String) keys.next();
    		SecurityGroup sg = map.get(s);
    	
    		Iterator legs = sg.getLegs().iterator();

    		while(legs.hasNext()){
    			// Each leg is cast to TickSpec; a leg of another type would throw
    			// ClassCastException here.
    			TickSpec ts = (TickSpec) legs.next();
    			if(ts.getSymbolText().trim().equalsIgnoreCase(displayCode.trim()))
    				return ts;
    				
    		}
    	}
		return null;
    }	
	
    @Override
	public void onIndexedRows(final int[] indexes, final String[] values) {
		super.onIndexedRows(indexes, values);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (tickerView != null) {
					// Lowers the first index by one before handing the row to the ticker, for
					// example 3 becomes 2. The change is made in the caller's array and only when
					// the Runnable actually runs with a ticker present.
					indexes[0]--;
					tickerView.setItem(values, indexes);
				}
			}
		});
	}
	
	/**
	 * Moves a price to the next tick below it. With a step of 0.05, 10.27 leaves a remainder of
	 * 0.02 and becomes 10.25, while 10.25 is already on the grid and steps down to 10.20. For a
	 * positive price the result is therefore below the input.
	 */
	public double roundDownToTick(double ld, Instrument instrument) {
		// A missing type is written into the instrument itself as InstrumentType.S, so the
		// caller's object keeps that type afterwards.
		if (instrument.getType() == null)
			instrument.setType(InstrumentType.S);
		// Asks for the step with false here, while roundUpToTick asks with true.
		double temp = DefaultApplication.getStepForPriceBound(instrument, ld,
				false);
		BigDecimal value = BigDecimal.valueOf(ld);
		BigDecimal step = BigDecimal.valueOf(temp);
		BigDecimal remainder = value.remainder(step);
		// A non-zero remainder means the price is off the grid, and subtracting it snaps down; a
		// zero remainder means it is on the grid, so a whole step is taken.
		if (remainder.compareTo(BigDecimal.ZERO) != 0)
			return value.subtract(remainder).doubleValue();
		else
			return value.subtract(step).doubleValue();
	}

	/**
	 * Moves a price to the next tick above it. With a step of 0.05, both 10.27 and 10.25 become
	 * 10.30, because the remainder, zero or not, is removed before one step is added. The
	 * null-type default is written into the instrument as in roundDownToTick.
	 */
	public double roundUpToTick(double ld, Instrument instrument) {
		if (instrument.getType() == null)
			instrument.setType(InstrumentType.S);
		double temp = DefaultApplication.getStepForPriceBound(instrument, ld,
				true);
		BigDecimal value = BigDecimal.valueOf(ld);
		BigDecimal step = BigDecimal.valueOf(temp);
		BigDecimal remainder = value.remainder(step);
		// BigDecimal keeps the subtraction and addition exact; the result is only turned back into
		// a double at the end.
		return value.subtract(remainder).add(step).doubleValue();
	}
	
	/**
	 * Builds, but does not show, a dialog with one negative button labelled from R.string.srr_ok
	 * that only dismisses it; the caller must call show().
	 */
	AlertDialog createAlertDialog(final Activity activity, final String title,
			final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(activity.getString(R.string.srr_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// landscape when the display is wider than it is tall
    	int[] size = NetworkUtils.getDisplayInfo(this);
    	// lastIndex is static on BaseActivity, so the choice is shared by every activity. A 1920
    	// by 1080 display gives 1, and a square display counts as 0.
    	if (size[0] > size[1])
    		BaseActivity.lastIndex = 1;
    	else
    		BaseActivity.lastIndex = 0;    		
	    int width =size[0];
	    int height = size[1];
} 
    
    /**
     * Managed-dialog factory: the framework calls it once per id, and onPrepareDialog refreshes
     * the text before each later showing. Ids without a case here fall through to the base class.
     */
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	AlertDialog.Builder builder;
    	switch (id) {
    	// Uses newsMessage and a non-cancelable builder, so the neutral button labelled
    	// translations[15] is the only way to close it.
    	case 71:
    		builder = new AlertDialog.Builder(this);
    		builder.setMessage(newsMessage);
    		builder.setCancelable(false);
    		builder.setNeutralButton(translations[15][languageIndex],
    				new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    			}
    		});
    		builder.setIcon(getResources().getDrawable(ThemeManager.getInstance().getIconResId()));
    		dialog = builder.create();
    		break;
    	// Ids 66 and 67 share one layout and both take their text from message.
    	case 66:
    	case 67:
    		builder = new AlertDialog.Builder(this);
    		builder.setMessage(message);
    		builder.setCancelable(false);
    		builder.setNeutralButton(translations[15][languageIndex],
    				new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.dismiss();
    			}
    		});
    		builder.setIcon(getResources().getDrawable(ThemeManager.getInstance().getIconResId()));
    		dialog = builder.create();
    		break;
    	// An indeterminate, non-cancelable progress dialog whose text is translations[71] followed
    	// by an ellipsis.
    	case 68:
    		final int PROGRESS_DIALOG_BUTTON_LISTENER = DialogInterface.BUTTON_NEUTRAL;
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(translations[71][languageIndex] + "...");
    		progressDialog.setIndeterminate(true);
    		progressDialog.setCancelable(false);
    		// The neutral button's listener is empty, and the framework's default handling of that
    		// click applies.
    		progressDialog.setButton(PROGRESS_DIALOG_BUTTON_LISTENER,
    				translations[16][languageIndex],
    				new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		});
    		progressDialog.setIcon(getResources().getDrawable(ThemeManager.getInstance().getIconResId()));
    		dialog = progressDialog;
    		break;
    	default:
    		return super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    
    
    /**
     * Undoes the listener registration made in onResume and stops ticker scrolling. Any exception
     * is printed and swallowed, so pausing always reaches its end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
	        DataService.clearListener(this);
	        if(tickerView!=null){
	        	tickerView.stopScroll();
	        }
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Runs before each showing of a managed dialog and pushes the current message or newsMessage
     * into it, along with the neutral button label for the current languageIndex. The cast to
     * AlertDialog matches what onCreateDialog builds for ids 71 and 66.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	AlertDialog alertDialog;
    	switch (id) {
    	case 71:

    	    alertDialog = (AlertDialog) dialog;
    	    alertDialog.setMessage(newsMessage);
    	    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[15][languageIndex]);
    		break;
    	case 66:
    	    alertDialog = (AlertDialog) dialog;
    	    alertDialog.setMessage(message);
    	    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[15][languageIndex]);
    		break;
    	}
    }
    
    /**
     * Reapplies the ticker count, hides the soft keyboard and then reconnects to DataService. When
     * the network is down, it calls onClose after these steps.
     */
    @Override
    protected void onResume() {
    	super.onResume();

    	// lastStatus comes from the base class and is the same value onTabSelected applies.
    	if(tickerView != null)
    		tickerView.setItemCount(lastStatus);
    	
		try {
			// A failure here is logged through BaseActivity.logError and does not stop the rest of
			// the resume.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			BaseActivity.logError(e);
		}
    	
    	// attachListener returns null when there is no service instance to attach to.
    	this.dataService = DataService.attachListener(this, 1);
		// With no instance, an Intent for DataService goes to startDataServiceSafely; otherwise
		// onServiceBound is called directly, so its request is queued again on every resume while
		// the service exists.
		if (dataService == null){
            Intent service = new Intent(this, DataService.class);
            startDataServiceSafely(service);
        }else
        	onServiceBound(dataService);
		
		// Checked after the listener is attached, so onClose runs with this activity still
		// registered.
		boolean networkCheck = isNetworkConnected(this.getBaseContext());
		if (networkCheck == false) {
			onClose();
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure sets message from texts, hands dialog 66
	 * to showDialogIfActive and returns false. A null type counts as not O here, so it still needs
	 * a price ladder. A null price throws NullPointerException on unboxing.
	 */
	public boolean validateOrderWithPrice(TickSpec spec, Double price, Date validDate, Contract type, Double shortPrice, Validity validity)
	{
		if (spec.getType() != InstrumentType.O)
			if (spec.getPriceLadder() == null)
			{
				message = texts[87][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
		// Prices of zero or less pass only for contract types where isAlternate is true.
		if(price <= 0 && !type.isAlternate())
		{
			message = texts[34][languageIndex];
			showDialogIfActive(this, 66);
			return false;
		}
		// Target validity needs a date that is not before the current moment. The comparison
		// includes the time of day, so a date at 00:00 today fails once that moment has passed.
		if(validity.isTarget())
		{
			if(validDate == null)
			{
				message = texts[138][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
			else if(validDate.before(Calendar.getInstance().getTime()))
			{
				message = texts[170][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
		}
		// shortPrice is unboxed only when isSpecial is true, so it may be null for other contract
		// types.
		if(type.isSpecial() && shortPrice <= 0)
		{
			message = texts[137][languageIndex];
			showDialogIfActive(this, 66);
			return false;
		}
		return true;
	}
	
	/**
	 * Same checks as validateOrderWithPrice without the short-price rule, plus a leading check
	 * that the spec is enabled. Here a null type skips the price-ladder check instead of requiring
	 * a ladder.
	 */
	public boolean validateOrder(TickSpec spec, Double price, Date validDate, Contract type, Validity validity)
	{
		// Any exception from isEnabled is swallowed, and validation then continues as if the spec
		// were enabled.
		try {
			if(!spec.isEnabled())
			{
				message = texts[190][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
		} catch (Exception e) {}
		if (spec.getType() != null && spec.getType() != InstrumentType.O)
			if (spec.getPriceLadder() == null)
			{
				message = texts[87][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
		if(price <= 0 && !type.isAlternate())
		{
			message = texts[34][languageIndex];
			showDialogIfActive(this, 66);
			return false;
		}
		if(validity.isTarget())
		{
			if(validDate == null)
			{
				message = texts[138][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
			else if(validDate.before(Calendar.getInstance().getTime()))
			{
				message = texts[170][languageIndex];
				showDialogIfActive(this, 66);
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onServiceBound(DataService service) {
		this.dataService = service;
		// Queues request 62 with no payload and the flag true; it runs on each resume that finds
		// the service already running, as well as on a normal bind.
		service.enqueueRequest(62, null, true);
	}
	
	/**
	 * After the base class switches tabs, the ticker count is reset from lastStatus on the UI
	 * thread, so the ticker follows the current tab state.
	 */
	@Override
	public void onTabSelected(int _index)
    {
    	super.onTabSelected(_index);
    	this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(tickerView != null)
					tickerView.setItemCount(lastStatus);
			}
        });
    }
	
	/**
	 * Any exception from the base handler is printed and swallowed, so a failure while loading
	 * options never leaves this callback.
	 */
	@Override
	public void onOptionsLoaded(String[] fields) {
		try {
			super.onOptionsLoaded(fields);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("");
			System.out.println("---------------INCOMING TICKER NEWS EXCEPTION----------------------");
		}	
	}
}
