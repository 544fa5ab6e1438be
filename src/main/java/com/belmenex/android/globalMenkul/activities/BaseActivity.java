/*
 * Serves as the common base for the app's screens and holds process-wide state in static fields:
 * the stored session and user fields, the active language index, and the two-language string
 * tables that every screen indexes by that language. Its static helpers handle number formatting,
 * symbol lookups through the shared LocalDatabase, reading the MMInfo table, and saving the server
 * list. The lifecycle methods run in a set order. onCreate replaces the static dbHelper and starts
 * push-token or sync work. onResume may leave the process when the app is not online, then checks
 * the session timeout and reloads the session when no key is held. onPause undoes the receiver and
 * keep-alive setup. Data events first store a value such as errorCode, messageText or
 * alertMessage, then show a numbered managed dialog on the UI thread. onCreateDialog builds each
 * numbered dialog once, and onPrepareDialog fills in the stored text every time it is shown.
 */
package com.belmenex.android.globalMenkul.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.instrument.Instrument;
import app.trade.model.ServiceResult;
import session.SessionInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.listener.TradeEventListener;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.IseNewOrderActivity;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;
import com.belmenex.android.globalMenkul.tradeactivities.TradeMain;
import com.belmenex.android.globalMenkul.tradeactivities.ViopNewOrderActivity;
import com.belmenex.android.globalMenkul.util.PriceLevel;
import com.belmenex.android.globalMenkul.webtask.PushNotificationTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.ServerDateTimeTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Acts as both the TradeEventListener handed to DataService and the ServiceConnection that
 * receives its binder, so one instance sees connection, state and data events from the same
 * source.
 */
public class BaseActivity extends Activity implements
        TradeEventListener, ServiceConnection {

    public static String userName;
    public static String password;
    public static String accountName;
    public static int pendingCount;
    public static boolean isUpdateAccepted;
    /**
     * Shared by every screen because it is static. Each onCreate replaces it with a database
     * opened on the newly created activity, so the static lookups below work only after at least
     * one BaseActivity has been created.
     */
    protected static LocalDatabase dbHelper;
    public static int lastIndex;
    public static String deviceId;

    // ---------------------------------------------------------------
    // Statik yapılandırma dizileri
    // ---------------------------------------------------------------

    // Uygulama açıklaması [dil]
    public static final String[] appDescriptions = {
            "Finora Mobile, T\u00fcrkiye ve D\u00fcnya piyasalar\u0131na ait veri ve haberleri ger\u00e7ek zamanl\u0131 izlemek i\u00e7in haz\u0131rlanm\u0131\u015f bir uygulamad\u0131r.\n\n"
            + "Haberler: T\u00fcrk ve uluslar aras\u0131 haber ajanslar\u0131ndan ve Finora Haber Merkezinin haz\u0131rlad\u0131\u011f\u0131 derleme haberler ger\u00e7ek zamanl\u0131 olarak cebinizde.\n\n"
            + "Finansal Veriler: BIST, \u0130zmir Vadeli \u0130\u015flem ve Opsiyon Borsas\u0131, Serbest Piyasa D\u00f6viz, D\u00fcnya Endeksleri, Merkez Bankas\u0131, Eurobond\u00edlar, Spot Piyasalar ve BIST Bono piyasas\u0131 verileri.\n\n"
            + "\u0130statistik Veriler: BIST En \u00e7ok y\u00fckselen, d\u00fc\u015fen ve i\u015flem g\u00f6ren hisse senetleri.\n\n"
            + "Analiz Verileri (Hisse Senedi): (Derinlik lisans\u0131 sahipleri i\u00e7in) Al\u0131\u015f ve sat\u0131\u015ftaki ilk 5 emir ve arac\u0131 kurum i\u015flem da\u011f\u0131l\u0131mlar\u0131.\n\n"
            + "Analiz Verileri (VOB): (Derinlik lisans\u0131 sahipleri i\u00e7in) Al\u0131\u015f ve sat\u0131\u015ftaki t\u00fcm kademeler (19 kademe) ve arac\u0131 kurum i\u015flem da\u011f\u0131l\u0131mlar\u0131).\n\n"
            + "Ki\u015fisel Sayfa: Hisse senedi, d\u00f6viz, parite, VOB, emtia ekleme ve \u00e7\u0131karma imkanlar\u0131.\n\n"
            + "Enstr\u00fcman Bulucu: Arad\u0131\u011f\u0131n\u0131z enstr\u00fcman\u0131n ad\u0131n\u0131n bir k\u0131sm\u0131n\u0131 veya kodunu yazmak, bulmak i\u00e7in yeterli.\n\n"
            + "Grafikler: T\u00fcm enstr\u00fcmanlar\u0131n g\u00fcn i\u00e7i (1, 5, 60 dakikal\u0131k) ve g\u00fcnl\u00fck, s\u00fcresi ayarlanabilir \u00e7izgi ve \u00e7ubuk grafikleri.\n\n"
            + " BIST isim ve logosu \"Koruma Marka Belgesi\" alt\u0131nda korunmakta olup izinsiz kullan\u0131lamaz, " +
                    "iktibas edilemez, de\u011fi\u015ftirilemez. " +
                    "BIST ismi alt\u0131nda a\u00e7\u0131klanan t\u00fcm bilgilerin telif haklar\u0131 tamamen BIST'ye ait olup, tekrar yay\u0131nlanamaz",
            "Finora Mobile is a real-time financial data and news monitoring application for both Turkish and World Financial Markets.\n\n"
                    + "News: Real-time news from both Turkish and international news agencies and special news compilations from Finora News Center.\n\n"
                    + "Financial Data: Real-time financial data of Istanbul Stock Market (BIST), Turkish Domestic Currency Market, World Indices, Turkish Derivatives Exchange (TURDEX), The Central Bank of Turkish Republic (CBTR) Currency Data, Eurobonds, Spot Markets and some data of BIST Bond Market.\n\n"
                    + "Statistic Data: BIST Most Traded, Advancing and Declining Stocks.\n\n"
                    + "Analysis Data (Stocks): (For Level-II license owners) The first 5 waiting orders of buy and sell side, Brokerage House\u00eds Trading Breakdown.\n\n"
                    + "Analysis Data (Turkish Derivatives): (For Level-II license owners) All of waiting orders of buy and sell side (19 steps), Brokerage House\u00eds Trading Breakdown.\n\n"
                    + "My Page: Fully customizable user page, adding \u00f1 removing stocks, indices, commodities, currencies.\n\n"
                    + "Stock Find: Just type a part of the name or exchange code of the instrument, search it, find it.\n\n"
                    + "Charts: Charts for all of the instruments with intraday (1 min, 5 min, 60 min) and daily charts in line or bar form. \n\n" +
                    "Name and logo of the BIST are protected under the \"Protected Trademark Certificate\"." +
                    "Therefore, they may not be used, quoted and changed without permission. " +
                    "Copyright on all information disclosed under the name of BIST is solely owned by BIST. " +
                    "Therefore, they may not be re-published"
    };

    // Bağlantı durum mesajları [index][dil]
    public static final String[][] errorMessages = {
            {"Sifre Onayland\u0131", "Password is verified"},
            {"\u015eifre Onaylanmad\u0131", "Password is not verified"},
            {"Ayn\u0131 \u015fifre ile ba\u015fka bir kullan\u0131c\u0131 ba\u011fland\u0131\u011f\u0131 i\u00e7in ba\u011flant\u0131 kesildi",
                    "Another connection is made with the same password"},
            {"\u015eifrenizin kullan\u0131m s\u00fcresi doldu", "Your password has expired"},
            {"Bu PIN kullan\u0131mda...L\u00fctfen 0212 555 01 00 'dan \u00c7a\u011fr\u0131 Merkezimiz ile irtibata ge\u00e7iniz.",
                    "This PIN is already in use...Please call Mobile Help Desk at 0212 555 01 00"},
            {"Lisans de\u011fi\u015fikli\u011fi nedeniyle arac\u0131 kurumunuza giri\u015f yapman\u0131z gerekmektedir.",
                    "Lisans de\u011fi\u015fikli\u011fi nedeniyle arac\u0131 kurumunuza giri\u015f yapman\u0131z gerekmektedir."}
    };

    // Sütun başlıkları [index][dil]
    public static final String[][] columnNames = {
            {"FIYAT", "PRICE"},
            {"MIKTAR", "AMOUNT"},
            {"ALAN", "BUYER"},
            {"SATAN", "SELLER"},
            {"ZAMAN", "TIME"},
            {"YON", "DIRECTION"}
    };

    // Enstrüman alan başlıkları [dil]
    public static final String[] volumeFields = {"i.HACMi", "T.VOL"};
    public static final String[] highFields   = {"YUKSEK", "HIGH"};
    public static final String[] lowFields    = {"DUSUK",  "LOW"};
    public static final String[] lastFields   = {"FiYAT",  "LAST"};
    public static final String[] changeFields = {"%FARK",  "%CHANGE"};
    public static final String[] bidFields    = {"ALIS",   "BID"};
    public static final String[] askFields    = {"SATIS",  "ASK"};

    // ---------------------------------------------------------------
    // Çeviri tablosu [index][dil], dil 0=TR, 1=EN
    // ---------------------------------------------------------------
    public static final String[][] translations = {
            {"G\u00dcNL\u00dcK", "DAILY"}, // 0
            {"1.SEANS", "SESSION 1"}, // 1
            {"2.SEANS", "SESSION 2"}, // 2
            {"BUY", "ALIS"}, // 3
            {"SATIS", "SELL"}, // 4
            {"SEMBOL EKLE", "ADD SYMBOL"}, // 5
            {"DERINLIK", "DEPTH"}, // 6
            {"GERCEKLESEN iSLEMLER", "TRADES"}, // 7
            {"G\u00dcNL\u00dcK", "DAILY"}, // 8
            {"SEANSLIK", "SESSION"}, // 9
            {"LINE", "LINE"}, // 10
            {"TAMAM", "DONE"}, // 11
            {"HABERLER", "NEWS"}, // 12
            {"HABER DETAYI", "NEWS DETAIL"}, // 13
            {"SAYFAM", "PERSONAL PAGE"}, // 14
            {"TAMAM", "OK"}, // 15
            {"VAZGE\u00c7", "CANCEL"}, // 16
            {"P\u0130YASALAR", "MARKETS"}, // 17
            {"DEVAM", "CONTINUE"}, // 18
            {"AYARLAR", "SETTINGS"}, // 19
            {"\u00c7IKI\u015e", "EXIT"}, // 20
            {"D\u00dcZENLE", "PREFERENCES"}, // 21
            {"S\u0130L", "ERASE"}, // 22
            {"Yeni versiyon ula\u015f\u0131labilir durumda", "A newer version is now available"}, // 23
            {"G\u00fcncellemek i\u00e7in y\u00fckleye t\u0131klay\u0131n\u0131z",
                    "click download to update Finora Mobile"}, // 24
            {"Finora Mobile 'i kullanmaya devam etmek i\u00e7in yeni versiyonu y\u00fcklemek zorundas\u0131n\u0131z !",
                    "You must download and install the latest version inorder to continue using Finora Mobile"}, // 25
            {"FLA\u015e HABER", "FLASH NEWS"}, // 26
            {"\u00c7A\u011eRI MERKEZ\u0130", "CALL CENTER"}, // 27
            {"BA\u011eLAN", "CONNECT"}, // 28
            {"\u0130ND\u0130R", "DOWNLOAD"}, // 29
            {"TUM SEMBOLLER", "ALL SYMBOLS"}, // 30
            {"Arac\u0131 Kurum Dagilimi", "COMPANY DISTRIBUTION"}, // 31
            {"Column Se\u00e7", "CHOOSE COLUMN"}, // 32
            {"DER\u0130NL\u0130K", "DEPTH"}, // 33
            {"UYARI", "WARNING"}, // 34
            {"HABERLER\u0130 GOSTER", ""}, // 35
            {"D\u0130\u011eER", "OTHERS"}, // 36
            {"\u00d6NCEK\u0130 ON HABER", "PREVIOUS 10 NEWS"}, // 37
            {"SEMBOLUNU SILMEK ISTIYOR MUSUNUZ?", "WILL BE DELETED DO YOU CONFIRM?"}, // 38
            {"\u0130LK BE\u015e ALICI", "FIRST 5 BUYER"}, // 39
            {"\u0130LK BE\u015e SATICI", "FIRST 5 SELLER"}, // 40
            {"Sembol listesi g\u00fcncelleniyor.L\u00fctfen bekleyiniz...", "Refreshing symbol list.Please wait..."}, // 41
            {"TUM HABERLERI G\u00d6STER", "SHOW ALL NEWS"}, // 42
            {"\u00d6NCEK\u0130 ON HABER", "PREVIOUS 10 NEWS"}, // 43
            {"BAR", "BAR"}, // 44
            {"FINORA ID", "USER ID"}, // 45
            {"DiL", "LANGUAGE"}, // 46
            {"Kaydetmek i\u00e7in tamama bas\u0131n\u0131z", "Press done button to save"}, // 47
            {"Finora Mobile '\u0131 kullanabilmek i\u00e7in internet eri\u015fimine ihtiyac\u0131n\u0131z var. L\u00fctfen internet eri\u015fimini etkinle\u015ftirdikten sonra devama bas\u0131n\u0131z",
                    "Inorder to use Finora Mobile need network connection.Please press continue after establishing network connection."}, // 48
            {"\u0130NTERNET YOK", "NO AVAILABLE NETWORK"}, // 49
            {"ALICI", "BUYERS"}, // 50
            {"SATICI", "SELLERS"}, // 51
            {"\u00c7A\u011eRI MERKEZ\u0130", "CALL CENTER"}, // 52
            {"FINORA WEB", "FINORA WEB"}, // 53
            {"UYELIK TIPINI SECINIZ", "CHOOSE MEMBERSHIP PACKET"}, // 54
            {"6 AY 60TL", "6 MONTHS"}, // 55
            {"12 AY 100TL", "12 MONTHS"}, // 56
            {"AYLIK UYELIK", "MONTH MEMBERSHIP"}, // 57
            {"KDV", "KDV"}, // 58
            {"UYELIK PAKET UCRETLERI INDIRILIYOR", "DOWNLOADING MEMBERSHIP PACKET PRICES"}, // 59
            {"UYELIK UCRETLERI ALINAMADI", "CANNOT DOWNLOAD MEMBERSHIP PACKET PRICES"}, // 60
            {"BA\u011eLANTI HATASI", "CONNECTION ERROR"}, // 61
            {"TOPLAM TUTAR", "TOTAL PRICE"}, // 62
            {"ISIM SOYISIM", "NAME LASTNAME"}, // 63
            {"Kart No", "CARD NO"}, // 64
            {"CCV", "CCV"}, // 65
            {"S.K.T.", "EXP.D."}, // 66
            {"KREDI KARTI B\u0130LG\u0130LER\u0130", "CREDIT CARD INFORMATION"}, // 67
            {"SATIN ALMA \u0130\u015eLEM\u0130", "PURCHASE ORDER"}, // 68
            {"GER\u00c7EKLE\u015eT\u0130R\u0130LEMED\u0130", "FAILED"}, // 69
            {"\u0130LET\u0130L\u0130YOR", "SENDING"}, // 70
            {"L\u00fctfen bekleyiniz", "Please wait"}, // 71
            {"TELEFON NUMARASI", "PHONE NUMBER"}, // 72
            {"E-MAIL", "E-MAIL"}, // 73
            {"POSTA KODU", "ZIP CODE"}, // 74
            {"ADRES", "ADRESS"}, // 75
            {"\u015eEH\u0130R", "CITY"}, // 76
            {"\u00dcLKE", "COUNTRY"}, // 77
            {"VERG\u0130 B\u0130LG\u0130LER\u0130", "INVOICE INFORMATION"}, // 78
            {"HATALI KULLANICI GIRDISI", "WRONG USER INPUT"}, // 79
            {"GIRMIS OLDUGUNUZ BILGILERDEN EN AZ BIR TANESI HATALI.LUTFEN DUZELTIP TEKRAR DENEYINIZ",
                    "AT LEAST ONE OF THE VALUE YOU HAVE ENTERED IS INVALID.PLEASE FIX IT AND TRY AGAIN."}, // 80
            {"HATA", "ERROR"}, // 81
            {"L\u0130SANS B\u0130LG\u0130LER\u0130", "LICENCE INFORMATION"}, // 82
            {"L\u0130SANS", "LICENCE"}, // 83
            {"BA\u015eLANGI\u00c7 TAR\u0130H\u0130", "STARTING DATE"}, // 84
            {"B\u0130T\u0130\u015e TAR\u0130H\u0130", "EXPIRE DATE"}, // 85
            {"SON KULLANMA TARIH\u0130", "EXPIRE DATE"}, // 86
            {"L\u0130SANS SE\u00c7\u0130M\u0130", "CHOOSE LICENCE"}, // 87
            {"HAKKINDA", "ABOUT"}, // 88
            {"LISANS BILGILERINI GOSTER >>", "SHOW LICENCE INFORMATION >>"}, // 89
            {"Sat\u0131n alaca\u011f\u0131n\u0131z lisans mevcut ay\u0131n ba\u015f\u0131ndan itibaren \u00fccretlendirilir",
                    "Requested licence will be priced from the beginning of the current month"}, // 90
            {"Lisans bilgileri yukleniyor", "Licence information is downloading"}, // 91
            {"SATIN AL", "PURCHASE"}, // 92
            {"Pin ayarlar\u0131n\u0131z g\u00fcncelleniyor", "Updateing pin settings"}, // 93
            {"Sat\u0131n alma i\u015flemi gercekle\u015fti.Ancak pin durumu g\u00fcncellenemedi.Destek almak icin ca\u011fr\u0131 merkezini arayabilir yada 3dk gecikmeli kullanmaya devam edebilirsiniz.",
                    "Purchase order completed but pin state has not updated.For support you can contact to the Finora Call Center or you can continue using Finora Mobile with 3min delay."}, // 94
            {"Hatal\u0131", "invalid"}, // 95
            {"De\u011fer", "value"}, // 96
            {"Son kullanma tarihi", "expire date"}, // 97
            {"Al\u0131m Sat\u0131m", "Trade"}, // 98
            {"Hesap No", "Account No"}, // 99
            {"Kullan\u0131c\u0131 Ad\u0131", "Username"}, // 100
            {"\u015eifre", "Password"}, // 101
            {"Detay", "Details"}, // 102
            {"\u0130li\u015fkili Haberler", "News"}, // 103
            {"\u0130li\u015fkili haber basliklari al\u0131namad\u0131.", "Cannot download news headers."}, // 104
            {"\u0130li\u015fkili Haber Ba\u015fl\u0131\u011f\u0131", "News Detail"}, // 105
            {"\u0130li\u015fkili haber i\u00e7erigi al\u0131namad\u0131.", "Cannot download news details."}, // 106
            {"Haber hat\u0131rlat\u0131c\u0131s\u0131 silinecektir onayl\u0131yor musunuz?",
                    "News reminder will be deleted do you confirm?"}, // 107
            {"Pin atamas\u0131 yap\u0131lamad\u0131.", "An error occured during pin assignment."}, // 108
            {"Tekrar dene", "Try again"}, // 109
            {"Formda yer alan bilgiler, y\u00fcr\u00fcrl\u00fckte olan BIST Bilgi Da\u011f\u0131t\u0131m S\u00f6zle\u015fmesi H\u00fck\u00fcmlerince istenmektedir. Bilgiler, BIST'ye bildirilece\u011finden sorumlulu\u011fu kullan\u0131c\u0131ya aittir. Bilgilerin yanl\u0131\u015f olmas\u0131 durumunda, BIST yay\u0131n\u0131n\u0131z\u0131n durdurulmas\u0131n\u0131 isteyebilir.",
                    "Formda yer alan bilgiler, y\u00fcr\u00fcrl\u00fckte olan BIST Bilgi Da\u011f\u0131t\u0131m S\u00f6zle\u015fmesi H\u00fck\u00fcmlerince istenmektedir. Bilgiler, BIST'ye bildirilece\u011finden sorumlulu\u011fu kullan\u0131c\u0131ya aittir. Bilgilerin yanl\u0131\u015f olmas\u0131 durumunda, BIST yay\u0131n\u0131n\u0131z\u0131n durdurulmas\u0131n\u0131 isteyebilir."}, // 110
            {"Kullan\u0131c\u0131 Bilgileri", "User Information"}, // 111
            {"Eksik bilgi girdiniz. \n L\u00fctfen bilgilerinizi d\u00fczeltip tekrar deneyiniz.",
                    "You have entered an invalid information. \n Please correct the information and try again."}, // 112
            {"Google C2DM servisine ba\u011flan\u0131lamad\u0131.Ba\u011flant\u0131 s\u00fcresi doldu.",
                    "Cannot be connected to the Google C2DM service.Connection timeout."}, // 113
            {"Hat\u0131rlat\u0131c\u0131 devre d\u0131\u015f\u0131 b\u0131rak\u0131ld\u0131.Hat\u0131rlat\u0131c\u0131y\u0131 ayarlar dan etkinle\u015ftirebilirsiniz.",
                    "Reminder has been disabled.You can enable it from settings."}, // 114
            {"Hat\u0131rlat\u0131c\u0131 kapat\u0131lacak.Devam etmek istiyor musunuz?",
                    "Reminder will be disabled.Do want to continue?"}, // 115
            {"C2DM i kullanabilmek i\u00e7in google hesab\u0131n\u0131zla oturum a\u00e7man\u0131z gerekiyor.",
                    "Inorder to use C2DM you must sign in with your google account."}, // 116
            {"Google hesap \u015fifre/kullan\u0131c\u0131 ad\u0131n\u0131z hatal\u0131.L\u0131tfen d\u00fczelttikten sonra tekrar deneyiniz.",
                    "Password/Username of your google account is wrong.Please correct it and try again."}, // 117
            {"C2DM finora server inda bir hata olu\u015ftu.L\u00fctfen \u00e7agr\u0131 merkezimizi aray\u0131n\u0131z.",
                    "An error has occured on finora C2DM server.Please call our call center."}, // 118
            {"Cihaz\u0131n\u0131z C2DM i desteklemiyor.", "Your device does not suppor C2DM"}, // 119
            {"Google C2DM servisine ba\u011flan\u0131lamad\u0131.", "Cannot be connected to the Google C2DM service."}, // 120
            {"Telefonunuza \u00e7ok fazla C2DM kullanan uygulama y\u00fcklenmi\u015f.Bir k\u0131sm\u0131n\u0131 sildikten sonra tekrar deneyiniz",
                    "There are too many applications using C2DM in your phone.Please uninstall some other and try again."}, // 121
            {"Kapat", "Close"}, // 122
            {"K\u0130\u015e\u0130SEL SAYFADA \nHABERLERI G\u00d6STER", "SHOW NEWS ON \nPERSONAL PAGE"}, // 123
            {"En fazla %s sembol ekleyebilirsiniz.", "You cannot add more than %s symbol."}, // 124
            {"\u0130li\u015fkili Haber Detay\u0131", "News Details"}, // 125
            {"Kabul ediyorum", "I accept"}, // 126
            {"Kabul etmiyorum", "I decline"}, // 127
            {"Kullan\u0131c\u0131 S\u00f6zle\u015fmesi", "User Agreement"}, // 128
            {"Kullan\u0131c\u0131 s\u00f6zle\u015fmesi y\u00fcklenemedi. L\u00fctfen daha sonra tekrar deneyiniz.",
                    "Cannot load customer agreement. Please try again later."}, // 129
            {"Giri\u015f yapmak istemezseniz 15dk gecikme ile verileri izleyebilirsiniz.",
                    "You can watch 15min delayed data without sign in."}, // 130
            {"Yeni BIST d\u00fczenlemeleri uyar\u0131nca anl\u0131k veri takip edebilmek i\u00e7in m\u00fc\u015fteri giri\u015fi yapmal\u0131s\u0131n\u0131z.",
                    "Due to the new BIST regulations,you have to sign in inorder to watch stream data."}, // 131
            {"15dk Gecikmeli", "15min Delayed"}, // 132
            {"Oturum A\u00e7", "Sign in"}, // 133
            {"EVET", "YES"}, // 134
            {"HAYIR", "NO"}, // 135
            {"Kurum Se\u00e7imi", "Company Selection"}, // 136
            {"Kurumu Unut", "Forget Company"}, // 137
            {"Piyasa Fiyatli", "Market Price"}, // 138
            {"Bilinmeyen bir hata olu\u015ftu bir \u00f6nceki sayfaya y\u00f6nlendiriliyorsunuz.",
                    "An Unkown error has occured.You will be redirected to the previous page."}, // 139
            {"Sembol Se\u00e7imi", "Symbol Selection"}, // 140
            {"Sayfama Ekle", "Add to myPage"}, // 141
            {"Sayfamdan \u00e7\u0131kar", "Remove from myPage"}, // 142
            {"Sembol\u00fc sayfam listenizden \u00e7\u0131kart\u0131lm\u0131\u015ft\u0131r",
                    "has been removed from mypage list."}, // 143
            {"Sembol\u00fc sayfam listenize eklenmi\u015ftir", "has been added to mypage list."}, // 144
            {"Giri\u015f", "Enter"}, // 145
            {"Girdi\u011finiz kritere ait haber bulunamad\u0131.", "Girdi\u011finiz kritere ait haber bulunamad\u0131."}, // 146
            {"Aran\u0131yor...", "Searching..."}, // 147
            {"Haberler al\u0131n\u0131yor...", "Downloading news..."}, // 148
            {"Arama kriteri en az iki karakter uzunlu\u011funda olmal\u0131d\u0131r.",
                    "Search criteria lenght must be at least two charecters."}, // 149
            {"Trader zaman a\u015f\u0131m\u0131", "Trade Timeout"}, // 150
            {"dk.", "mn."}, // 151
            {"Uygulamay\u0131 uzun s\u00fcredir kullanmad\u0131\u011f\u0131n\u0131z i\u00e7in trader oturumunuz kapat\u0131ld\u0131.",
                    "Since you haven't been using application for a long time, trader sessions have been closed."}, // 152
            {"", ""}, // 153
            {"Hesaplar\u0131m", "My Accounts"}, // 154
            {"Portf\u00f6y \u00d6zetimde ve Anl\u0131k portf\u00f6y\u00fcmde t\u00fcm hesaplar\u0131 g\u00f6ster",
                    "Anl\u0131k portf\u00f6y\u00fcmde t\u00fcm hesaplar\u0131 g\u00f6ster"}, // 155
            {"Fiyat aral\u0131\u011f\u0131 bulunamad\u0131\u011f\u0131ndan liste olu\u015fturulam\u0131yor.L\u00fctfen el ile giri\u015f yap\u0131n\u0131z ",
                    "Fiyat aral\u0131\u011f\u0131 bulunamad\u0131\u011f\u0131ndan liste olu\u015fturulam\u0131yor.L\u00fctfen el ile giri\u015f yap\u0131n\u0131z"}, // 156
            {"Fiyat aral\u0131\u011f\u0131 bulunamad\u0131\u011f\u0131ndan liste olu\u015fturulam\u0131yor.L\u00fctfen el ile giri\u015f yap\u0131n\u0131z ",
                    "Fiyat aral\u0131\u011f\u0131 bulunamad\u0131\u011f\u0131ndan liste olu\u015fturulam\u0131yor.L\u00fctfen el ile giri\u015f yap\u0131n\u0131z"}, // 157
            {"Kademe Analizi", " Price Level Analysis"}, // 158
            {"AORT:", "WAVG:"}, // 159
            {"ALI\u015e AORT", "BUYING WAVG"}, // 160
            {"SATI\u015e AORT", "SELLING WAVG"}, // 161
            {"F\u0130YAT", "PRICE"}, // 162
            {"TOPLAM LOT", "TOTAL LOT"}, // 163
            {"Y\u00dcZDE", "PERCENTANGE"}, // 164
            {"ALI\u015e LOT", " BUY LOT"}, // 165
            {"SATI\u015e LOT", " SELL LOT"}, // 166
            {"GRAF\u0130K", "CHART"}, // 167
            {"Kademe Analizi Bulunamad\u0131", "Level Analysis not found"}, // 168
            {"Uygulamadan \u00e7\u0131kmak istedi\u011finize emin misiniz? ",
                    "Are you sure, you want to exit the application?"}, // 169
            {"Sembol \u0130smi", "Symbol Name"}, // 170
            {"Sembol A\u00e7\u0131klamas\u0131", "Symbol Desc."}, // 171
            {"\u0130sim ve A\u00e7\u0131klama", "Name and Desc."}, // 172
            {"Ayd\u0131nlatma Metni", "Lighting Text"}, // 173
            {"AYDINLATMA METN\u0130", "LIGHTING TEST"} // 174
    };

    // Sunucu mesajı stringleri [index][dil]
    public static String[][] serverMessages = {
            {"Sunucuyla baglant\u0131 kurulamad\u0131.", "Server connection failed."},
            {"Sunucudan d\u00f6nen yan\u0131t anla\u015f\u0131lamad\u0131.", "Invalid server response."},
            {"Beklenmeyen bir hata olu\u015ftu.", "An unexpected error has occured."},
            {"", ""},
            {"", ""}
    };

    // ---------------------------------------------------------------
    // Yapılandırma varsayılanları
    // ---------------------------------------------------------------
    public static int languageIndex = 0;  // 0=Türkçe, 1=İngilizce
    /**
     * Holds null, or the "0" that dialog 99 assigns, while no session is held. onResume treats
     * both values as a reason to reload everything from MMInfo.
     */
    public static String sessionKey = null;
    /**
     * Falls back to the empty string rather than null whenever MMInfo has no usable value, so code
     * that concatenates or compares it does not meet null from the load paths in this class.
     */
    public static String sessionSecret = null;
    /**
     * Starts as "0" at class load, but loadSessionInfo sets it to null when MMInfo is empty,
     * unreadable or holds the EMPITY marker, so readers must handle both values.
     */
    public static String userId = "0";
    /**
     * Set from MMInfo during loadSessionInfo and from the "token" preference by the receiver that
     * registerPushToken builds. When onCreate sees null or an empty string here, it requests a
     * token again.
     */
    public static String pushToken = null;
    /**
     * Whether the reminder service accepted pushToken (the device-id update of MessagingService);
     * a new token resets it.
     */
    public static boolean tokenRegistered = false;

    // Yanıt metni başarı metniyse (TradeActivity.texts[88]) token kaydedilmiş sayılır
    public static void handleDeviceIdResponse(String message) {
        // The comparison uses the stored text for the current languageIndex, so a response in the
        // other language does not count as success.
        tokenRegistered = TradeActivity.texts[88][languageIndex].equals(message);
        logDebug("device id update: " + message);
    }
    /**
     * Evaluated once at class load from AppConfig. loadSessionInfo later overwrites it with
     * whether MMInfo row 3 parses to a nonzero integer, and uses the AppConfig value again when
     * that row cannot be parsed.
     */
    public static boolean useDefaultSetting = AppConfig.getInstance().isDefaultSettingEnabled();
    /**
     * True only when MMInfo row 7 parses to exactly 1. Any other number, a missing row or text
     * that is not a number leaves it false.
     */
    public static boolean isStreamingEnabled = false;
    public static String agreementKey = "global_agreement";
    /**
     * Set by onStateChanged and used as the row into errorMessages when dialogs 99, 101, 54 and 55
     * are prepared. It must therefore stay within the six rows that table holds when one of those
     * dialogs is shown.
     */
    public static int errorCode = 0;
    /**
     * Written by the goTo navigation helpers: 0 for PersonalPage, 1 for Markets, 2 for News and 3
     * for TradeMain. It is static, so the value outlives the screen that set it.
     */
    public static int activeTab = 1;
    public static int lastStatus = 0;
    public static boolean isDialogShown = false;
    public static Locale turkishLocale = new Locale("tr");
    public static Locale englishLocale = new Locale("eng");
    /**
     * Measured with elapsedRealtime, in milliseconds since boot and unaffected by wall-clock
     * changes. It is static, so onUserInteraction measures gaps across all screens rather than per
     * activity.
     */
    public static long lastInteractionMillis = SystemClock.elapsedRealtime();
    /**
     * Becomes true only after PushNotificationTask has been started for a logged-in session. Until
     * then, each onCreate that already has a push token retries the server-time request.
     */
    public static boolean isSyncStarted = false;
    /**
     * Created only by registerPushToken. onResume registers it and onPause unregisters it, so it
     * receives broadcasts only while this activity is in the foreground. It stays null, and both
     * steps are skipped, when a token already existed in onCreate.
     */
    BroadcastReceiver tokenReceiver;
    /**
     * Filled lazily by loadSymbolList and left untouched once it holds at least one entry.
     */
    public Vector<String> symbolList;
    public Resources resources;
    /**
     * Set in two ways: by onServiceConnected when a bind completes, and directly by
     * DataService.attachListener when onActivityResult receives 903. onServiceDisconnected resets
     * it to null, so callers must expect null between a disconnect and the next attach.
     */
    public DataService dataService;
    /**
     * Besides serving as padding text, this string is the whole message of dialog 78 whenever that
     * dialog is prepared.
     */
    public String indent = "    ";
    /**
     * Written by onAlert just before dialog 51 is requested, and read back by onPrepareDialog.
     * Writing it first ensures the dialog shows the latest alert rather than the text from its
     * previous showing.
     */
    public String messageText = "";
    public boolean isReady = false;
    /**
     * Holds the second field from onOptionsLoaded and is read only when dialog 50 is prepared.
     */
    public String alertMessage = "";
    /**
     * Resolved once per instance, from the language active when the activity object is
     * constructed. A language change made later on the same screen does not alter the text that
     * dialog 87 shows.
     */
    protected String defaultTitle = BaseActivity.translations[139][BaseActivity.languageIndex];
    /**
     * Suppresses repeated network-lost dialogs. onClose sets it after showing dialog 57, and only
     * the Continue button of that dialog clears it.
     */
    private boolean isNetworkLostShown = false;

    // ---------------------------------------------------------------
    // Yardımcı metodlar
    // ---------------------------------------------------------------

    // Telefon numarasını çevirici / arama uygulamasında açar
    public static void dialPhone(String phoneNumber, Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Uri telUri = Uri.fromParts("tel", phoneNumber, null);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
        // Starting an activity from a Context that is not an Activity requires a new task. The
        // flag lets callers pass any context, as VersionUpdateDialog does with its own.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialIntent);
    }

    /**
     * Returns true only when Play services report success, and registerPushToken skips the
     * Firebase request otherwise. When the error is one the user can resolve, the user is prompted
     * unless an earlier prompt was declined. Errors the user cannot resolve are only logged. Both
     * failure branches return false.
     */
    private boolean checkPlayServices() {
        // Google Play hizmetlerinin cihazda mevcut ve güncel olup olmadığını kontrol eder
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                if (!DefaultApplication.playServicesPromptDismissed) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setMessage(R.string.str_error_google_play);
                    alertDialogBuilder.setTitle(R.string.str_warning);
                    // Tries the store app first and opens the store web page instead if starting
                    // the first intent throws, for example when no installed app handles that
                    // scheme.
                    alertDialogBuilder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // Open the Google Play app page if installed
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.google.android.gms"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                // If the market link cannot be opened, the Google Play website is opened.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("\u0130ptal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is a static field of DefaultApplication, so once the user
                            // declines, later calls from any screen skip the prompt.
                            DefaultApplication.playServicesPromptDismissed = true;
                        }
                    });
                    alertDialogBuilder.show();
                }
            } else {
                Log.v("Play Services : ", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    // Binlik ayraçlı sayı formatlayıcı döndürür (virgül ayraç, noktalı ondalık — Locale bağımsız)
    public static DecimalFormat createGroupedFormat(int precision) {
        // Fixing both separators keeps output identical under the Turkish locale, which would
        // otherwise use a comma for decimals and a dot for grouping.
        DecimalFormatSymbols them = new DecimalFormatSymbols();
        them.setDecimalSeparator('.');
        them.setGroupingSeparator(',');
        // The grouping interval comes from the last group in the pattern, so digits are grouped in
        // threes. With precision 2 the pattern becomes "###,###,##0.00", and 1234567.891 formats
        // as "1,234,567.89".
        String pattern = "###,###,##0";
        // A zero or negative precision adds neither the decimal point nor any fraction zeros, so
        // the result prints whole numbers such as "12,345".
        if (precision > 0) {
            pattern = pattern + ".";
        }
        int i = 0;
        while (i < precision) {
            pattern = pattern + "0";
            i += 1;
        }
        return new DecimalFormat(pattern, them);
    }

    // Özel ondalık basamak formatlayıcı döndürür
    @TargetApi(9)
    public static DecimalFormat createDecimalFormat(int maxFracDigits) {
        DecimalFormatSymbols them = new DecimalFormatSymbols();
        them.setDecimalSeparator('.');
        // Builds a pattern with exactly maxFracDigits zeros after the point, so trailing zeros are
        // kept. For example, a value of 3 gives "0.000", which formats 2.5 as "2.500" and 3.14159
        // as "3.142". No grouping separator is used.
        String pattern = "0.0";
        int i = 1;
        while (i < maxFracDigits) {
            pattern = pattern + "0";
            i += 1;
        }
        // Zero needs this special case because the loop above already starts with one fraction
        // digit. A negative value is not caught here and keeps the one-digit "0.0" pattern.
        if (maxFracDigits == 0) {
            pattern = "0";
        }
        return new DecimalFormat(pattern, them);
    }

    // Aktif dile karşılık gelen Locale döndürür
    public static Locale getCurrentLocale() {
        return getLocale(languageIndex);
    }

    // Veritabanında bulunan semboller için vurgu rengini, diğerleri için varsayılan rengi döndürür
    public static int[] resolveColors(String[] symbols, Context context, int defaultColor) {
        // Every entry starts with the default color and is switched to the theme accent color only
        // when dbHelper.getDecimal returns something other than -1 for that symbol. A lookup that
        // throws is ignored.
        int[] result = new int[symbols.length];
        Arrays.fill(result, defaultColor);
        int found = -1;
        for (int i = 0; i < symbols.length; i++) {
            try {
                found = dbHelper.getDecimal(symbols[i]);
            } catch (Exception e) {
                // Sessizce yoksay
            }
            if (found != -1) {
                result[i] = ThemeManager.getInstance().getAccentColor();
            }
        }
        return result;
    }

    // MMInfo tablosundaki cihaz kimliğini döndürür; yoksa zaman damgasından üretir
    public static String getDeviceId(Context context) {
        String infoDeviceId = null;
        try {
            // The device id is read from the second column of MMInfo row 10. A short or missing
            // row throws, is logged, and leads to the generated fallback below.
            String[] panelNumsToProperty1s = dbHelper.getRow("MMInfo", 10);
            infoDeviceId = panelNumsToProperty1s[1];
        } catch (Exception ex) {
            logError(ex);
        }
        if (infoDeviceId == null || infoDeviceId.trim().length() == 0 || infoDeviceId.equals("EMPITY")) {
            // The fallback is the current time in milliseconds multiplied by 10000 and written in
            // hex; for instance 1000 ms gives 10000000, which is "989680". It is not stored back,
            // so each call that reaches this branch returns a new value.
            Calendar c = Calendar.getInstance();
            infoDeviceId = Long.toHexString(c.getTimeInMillis() * 10000);
        }
        return infoDeviceId;
    }

    // Wi-Fi bağlantısının IP adresinden bir dize üretir
    public static String getLocalIpAddress(Activity context) {
        try {
            WifiInfo wifiInfo = ((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // Both the unsigned shift and the final mask keep the top byte from turning negative
            // when the address has its high bit set.
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
        } catch (Exception e) {
            logError(e);
            // Any failure, such as a missing Wi-Fi service, gives the loopback text instead of
            // propagating.
            return "127.0.0.1";
        }
    }

    // languageIndex değerini Locale örneğine eşler
    public static Locale getLocale(int languageIndex) {
        // Only index 0 maps to Turkish. Every other value, including any index setLanguageIndex
        // accepts above 1, maps to the English locale.
        if (languageIndex == 0) {
            return turkishLocale;
        }
        return englishLocale;
    }

    // Sembolü yerel veritabanından çeker (varyant denemesi yok)
    public static Instrument findSymbol(String symbolCode) {
        if (symbolCode == null) {
            return null;
        }
        Instrument instrument = null;
        try {
            // Uses the shared dbHelper, so this method needs a prior onCreate. Lookup failures
            // return null, the same result as an unknown code.
            instrument = dbHelper.getSymbol(symbolCode);
        } catch (Exception e) {
            logError(e);
        }
        return instrument;
    }

    // Sembolü veritabanında arar; bulunamazsa "V" soneki ile tekrar dener
    public static Instrument findSymbolWithVariant(String symbolCode, Context context) {
        Instrument symbol = null;
        // Opens a separate database instead of using dbHelper, so it works before any onCreate.
        // That database is closed on every path because exceptions are caught before the close.
        LocalDatabase db = new LocalDatabase(context);
        try {
            symbol = db.getSymbol(symbolCode);
            if (symbol == null) {
                // Retries with "V" appended to the code, so "ABC" is looked up next as "ABCV".
                // openNewOrder relies on this retry when it resolves the instrument to route an
                // order.
                symbol = db.getSymbol(symbolCode + "V");
            }
        } catch (Exception e) {
            // Sessizce yoksay
        }
        db.close();
        return symbol;
    }

    // Birden fazla sembolü toplu olarak veritabanından çeker
    public static Instrument[] findSymbols(String[] symbolCodes, Context context) {
        Instrument[] symbols = null;
        try {
            // Returns null both when the lookup throws and when getSymbols itself returns null, so
            // callers cannot tell a failure from an empty result by this value alone.
            symbols = dbHelper.getSymbols(symbolCodes);
        } catch (Exception e) {
            // Sessizce yoksay
        }
        return symbols;
    }

    // Oturum ve kullanıcı bilgilerini MMInfo tablosundan yükler;
    // tablo okunamazsa varsayılan değerlere döner
    public static void loadSessionInfo(Context context) {
        LocalDatabase localDatabase = new LocalDatabase(context);
        try {
            // Holds the exception from the outer read so the reset branch below can log it. That
            // branch is reached only when the query or the cursor conversion throws; the
            // successful paths return early.
            Exception failure;
            try {
                String[][] infoRows = NetworkUtils.cursorToArray(localDatabase.queryTable("MMInfo"));
                // An empty table means nothing was ever saved. The identity fields are cleared,
                // the secret becomes the empty string and language index 1 is chosen.
                if (infoRows.length == 0) {
                    userId = null;
                    sessionKey = null;
                    sessionSecret = "";
                    accountName = null;
                    setLanguageIndex(1);
                    return;
                }
                // Each field below is read inside its own try, so a missing row or bad value
                // resets only that field and does not stop the others. Rows are accessed by fixed
                // position: 0 user id, 1 language, 2 account, 3 default-setting flag, 5 token and
                // user name, 6 password, 7 streaming, 13 key, 14 secret.
                try {
                    userId = infoRows[0][1];
                    // The EMPITY text marks a stored but empty value and is turned into null. If
                    // reading this row fails, userId keeps whatever value it had before.
                    if (userId.equals("EMPITY")) {
                        userId = null;
                    }
                } catch (Exception e) {
                    // Sessizce yoksay
                }
                try {
                    pushToken = infoRows[5][1];
                    if (pushToken.equals("EMPITY")) {
                        pushToken = null;
                    }
                } catch (Exception e) {
                    pushToken = null;
                }
                try {
                    // A language value that is not a number falls back to index 1.
                    // setLanguageIndex itself drops any index above the configured maximum to 0.
                    setLanguageIndex(Integer.valueOf(infoRows[1][1]));
                } catch (Exception e) {
                    setLanguageIndex(1);
                }
                try {
                    accountName = infoRows[2][1];
                    if (accountName.equals("EMPITY")) {
                        accountName = null;
                    }
                } catch (Exception e) {
                    accountName = null;
                }
                try {
                    useDefaultSetting = Integer.valueOf(infoRows[3][1]).intValue() != 0;
                } catch (Exception e) {
                    useDefaultSetting = AppConfig.getInstance().isDefaultSettingEnabled();
                }
                try {
                    userName = infoRows[5][1];
                    if (userName.equals("EMPITY")) {
                        userName = null;
                    }
                } catch (Exception e) {
                    userName = null;
                }
                try {
                    password = infoRows[6][1];
                    if (password.equals("EMPITY")) {
                        password = null;
                    }
                } catch (Exception e) {
                    password = null;
                }
                try {
                    isStreamingEnabled = Integer.valueOf(infoRows[7][1]).intValue() == 1;
                } catch (Exception e) {
                    isStreamingEnabled = false;
                }
                try {
                    sessionKey = infoRows[13][1];
                    if (sessionKey.equals("EMPITY")) {
                        sessionKey = null;
                    }
                    sessionSecret = infoRows[14][1];
                    if (sessionSecret.equals("EMPITY")) {
                        sessionSecret = "";
                    }
                } catch (Exception e) {
                    // A missing key or secret row resets both values together, so a key is never
                    // kept without its matching secret from the same load.
                    e.printStackTrace();
                    sessionKey = null;
                    sessionSecret = "";
                }
                return;
            } catch (Exception e) {
                failure = e;
            }
            // Reached only when the table itself could not be read. sessionKey and sessionSecret
            // keep their current values on this path, unlike the fields reset here.
            userId = null;
            setLanguageIndex(1);
            accountName = null;
            try {
                useDefaultSetting = AppConfig.getInstance().isDefaultSettingEnabled();
            } catch (Exception e) {
                logError(failure);
            }
            pushToken = null;
            userName = null;
            password = null;
        } finally {
            // Runs on every exit path, including the early returns, so the locally opened database
            // is always closed.
            localDatabase.close();
        }
    }

    // Etkin bir ağ bağlantısı olup olmadığını döndürür
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A null active network means no connection, so the method returns false instead of
        // dereferencing it.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Sistem tarayıcısında bir URL açar
    public static void openUrl(Context context, String url) {
        Uri webAddress = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, webAddress);
        launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchBrowser);
    }

    // Double değerini ondalık basamak sayısına göre yuvarlar
    public static Double roundTo(Double value, Integer decimalPlaces) {
        // Null or zero places round to the nearest whole number. Otherwise the value is scaled by
        // a power of ten, rounded and scaled back; for example 3.14159 with 2 places becomes
        // round(314.159) = 314, then 3.14. The value itself must not be null because it is
        // unboxed.
        if (decimalPlaces == null || decimalPlaces == 0) {
            return (double) Math.round(value);
        }
        int multiplier = (int) Math.pow(10, decimalPlaces);
        return (double) Math.round(value * multiplier) / multiplier;
    }

    // languageIndex değerini ayarlar; desteklenmeyen değerde 0'a döner
    public static void setLanguageIndex(int index) {
        // Indexes up to the maximum reported by AppConfig are accepted as they are. For example,
        // with a maximum of 1, index 2 is replaced by 0, which selects Turkish.
        if (AppConfig.getInstance().getMaxLanguageIndex() >= index) {
            languageIndex = index;
        } else {
            languageIndex = 0;
        }
    }

    // Diziyi index dizisiyle yeniden sıralar (ekran gösterim sırası için sütun düzeni)
    public static String[] reorderByIndex(String[] input, int[] order) {
        // Position i of the output receives the input entry whose order value is i. For example,
        // input {A,B,C} with order {2,0,1} gives {B,C,A}. Order must be a permutation of 0 up to
        // its length minus one. Output slots from order.length onward stay null.
        String[] newcolName = new String[input.length];
        int i = 0;
        while (i < order.length) {
            int p = 0;
            // Linear scan for the position holding i, so the method does quadratic work overall.
            // That cost is small for column counts.
            while (p < order.length && order[p] != i) {
                p += 1;
            }
            newcolName[i] = input[p];
            i += 1;
        }
        return newcolName;
    }

    // ---------------------------------------------------------------
    // Yaşam döngüsü ve oturum yönetimi metodları
    // ---------------------------------------------------------------

    // Push token alıcısını hazırlar ve Firebase token isteğini başlatır
    public void registerPushToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The receiver ignores the intent's content and reads the "token" preference when a
        // broadcast arrives. It writes that value to MMInfo and to pushToken. A missing preference
        // stores an empty string, which makes the next onCreate request a token again.
        this.tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String token = sharedPreferences.getString("token", "");
                LocalDatabase localDatabase = new LocalDatabase(BaseActivity.this);
                try {
                    localDatabase.updateRow("MMInfo", 6, LocalDatabase.infoColumns, new String[]{token});
                } catch (Exception e) {
                }
                localDatabase.close();
                BaseActivity.pushToken = token;
            }
        };
        if (checkPlayServices()) {
            // The success listener only logs the token. pushToken is set solely by the receiver
            // above, and that receiver listens only between onResume and onPause.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                    new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            logDebug("Firebase token onSuccess: " + instanceIdResult.getToken());
                        }
                    });
        }
    }

    // PersonalPage'e (sekme 0) geçer; aynı sınıfta ise işlem yapmaz
    public void goToPersonalPage() {
        // Returns without navigating when already on the target screen, leaving activeTab
        // unchanged.
        if (this instanceof PersonalPage) {
            return;
        }
        Intent launchPersonalPage = new Intent(this, PersonalPage.class);
        activeTab = 0;
        // CLEAR_TOP brings an existing instance of the target to the front and finishes the
        // screens above it, so repeated tab switches do not pile up activities.
        launchPersonalPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchPersonalPage);
    }

    // Markets'a (sekme 1) geçer; aynı sınıfta ise işlem yapmaz
    public void goToMarkets() {
        if (this instanceof Markets) {
            return;
        }
        activeTab = 1;
        Intent intent = new Intent(this, Markets.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // News (sekme 2) sınıfına geçer; zaten Haberlerdeyse no-op
    public void goToNews() {
        if (this instanceof News) {
            return;
        }
        activeTab = 2;
        Intent intent = new Intent(this, News.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // TradeMain'e geçer (sekme 3)
    public void goToTrade(boolean highlightPortfolio) {
        // Unlike the other tab helpers, this one has no check for the current screen, so it starts
        // TradeMain even from TradeMain.
        activeTab = 3;
        Intent intent = new Intent(this, TradeMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // SharedPreferences'ten sunucu listesini yükler ("server:port;" formatında)
    public String[][] getServerList() {
        SharedPreferences pref = getSharedPreferences("serverList", 0);
        String ssting = pref.getString("ServerList", null);
        // Without a saved list, four built-in host and port pairs are returned.
        if (ssting == null) {
            return new String[][]{{"server1.example", "5050"}, {"server2.example", "5050"}, {"dlyserver1.example", "5050"}, {"dlyserver2.example", "5050"}};
        }
        // Entries use the "host:port;" format that saveServerList writes. The trailing separator
        // produces no extra entry because split drops trailing empty strings. An entry without a
        // colon would throw when its port is read.
        String[] serverListStr = ssting.split(";");
        String[][] serverList = new String[serverListStr.length][2];
        int i = 0;
        while (i < serverListStr.length) {
            String[] portAndServer = serverListStr[i].split(":");
            serverList[i][0] = portAndServer[0];
            serverList[i][1] = portAndServer[1];
            i += 1;
        }
        return serverList;
    }

    // Sembol listesi boşsa veritabanından yükler
    // Önce "BIST Pay Piyasasi", bulunamazsa "IMKB Hisse Senedi" denenir
    public void loadSymbolList() {
        if (!AppConfig.getInstance().isSymbolListEnabled()) {
            return;
        }
        // Loads only when the feature is enabled in AppConfig and the list is null or empty, so a
        // filled list is never refreshed here.
        if (this.symbolList == null || (this.symbolList != null && this.symbolList.size() == 0)) {
            try {
                Cursor cursor = dbHelper.getSymbolCodes("BIST Pay Piyasasi");
                // The second market name is queried only when the first returns nothing. Any
                // failure is swallowed and leaves symbolList as it was.
                if (cursor == null || cursor.getCount() == 0) {
                    cursor = dbHelper.getSymbolCodes("IMKB Hisse Senedi");
                }
                this.symbolList = NetworkUtils.cursorToList(cursor);
                cursor.close();
            } catch (Exception e) {
                // Sessizce yoksay
            }
        }
    }

    // Trader oturumu açıksa kapatır; trade ekranındaysa ekranı da kapatıp uyarı gösterir
    protected void checkSessionTimeout() {
        try {
            // Does nothing unless a trader session is logged in. On a trade screen the flag is
            // cleared and the screen finished before the toast, because the toast still shows
            // after finish. Every screen then calls logout.
            if (SessionManager.getInstance().isLoggedIn()) {
                if (this instanceof TradeActivity) {
                    SessionManager.getInstance().setLoggedIn(false);
                    finish();
                    Toast toastMessage = Toast.makeText(this, translations[152][languageIndex], Toast.LENGTH_LONG);
                    toastMessage.setGravity(17, 0, 0);
                    toastMessage.show();
                }
                SessionManager.getInstance().logout();
            }
        } catch (Exception e) {
            logError(e);
        }
    }

    // Sembolün piyasasına göre uygun ISE/VİOP emir ekranını açar
    public void openNewOrder(boolean isBuy, String instrumentCode, double fiyat) {
        logDebug(isBuy + "|" + instrumentCode + "|" + fiyat);
        // The variant lookup lets a code that is stored only with the "V" suffix still resolve. An
        // unknown symbol opens no screen.
        Instrument mi = findSymbolWithVariant(instrumentCode, this);
        if (mi != null) {
            // Routing depends only on the market name. The two equity market names lead to the
            // IseNewOrderActivity screen. The two names checked next lead to ViopNewOrderActivity.
            // Any other market opens nothing.
            if (!mi.getMarketName().equals("BIST Pay Piyasasi") && !mi.getMarketName().equals("IMKB Hisse Senedi")) {
                if (mi.getMarketName().equals("BIST Vadeli Islem ve Opsiyon Piyasasi") || mi.getMarketName().equals("IMKB Vadeli ve Opsiyon Piyasasi")) {
                    Intent intent = new Intent(this, ViopNewOrderActivity.class);
                    ViopNewOrderActivity.putOrderExtras(this, intent, isBuy, instrumentCode, 0, fiyat);
                    startActivity(intent);
                    return;
                }
                return;
            }
            Intent intent2 = new Intent(this, IseNewOrderActivity.class);
            IseNewOrderActivity.putOrderExtras(this, intent2, isBuy, instrumentCode, 0, fiyat);
            startActivity(intent2);
        }
    }

    // Güncellenmiş sunucu listesini SharedPreferences'te "server:port;" biçiminde saklar
    public void saveServerList(String[][] serverList, String s) {
        SharedPreferences pref = getSharedPreferences("serverList", 0);
        SharedPreferences.Editor editor = pref.edit();
        String serverListStr = "";
        int i = 0;
        while (i < serverList.length) {
            // Writes the inverse of getServerList's format, so {{"a","1"},{"b","2"}} is stored as
            // "a:1;b:2;".
            serverListStr = serverListStr + serverList[i][0] + ":" + serverList[i][1] + ";";
            i++;
        }
        editor.putString("ServerList", serverListStr);
        // commit writes synchronously, so the list is on disk before the method returns.
        editor.commit();
    }

    // Verilen aktivite kapanmıyorsa diyaloğu gösterir
    public void showDialogIfActive(BaseActivity activity, int id) {
        // Checks the given activity but shows the dialog on this instance. Callers in this class
        // always pass this. Showing a dialog on a finishing activity can fail, so the call is
        // skipped in that case.
        if (!activity.isFinishing()) {
            showDialog(id);
        }
    }

    // Uygulama ön plandaysa DataService'i başlatır
    public void startDataServiceSafely(Intent serviceIntent) {
        List<ActivityManager.RunningAppProcessInfo> mRunningProcesses =
                ((ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (mRunningProcesses != null) {
            // Only the first entry of the process list is examined. Its importance must be 100 or
            // lower for the service to start. A null list starts nothing and logs nothing.
            int fi = mRunningProcesses.get(0).importance;
            if (fi <= 100) {
                startService(serviceIntent);
            } else {
                Log.e("DataService", "App is in background. DataService will not be started!!!");
            }
        }
    }

    // ---------------------------------------------------------------
    // Olay dinleyici ve yaşam döngüsü geçersiz kılmaları
    // ---------------------------------------------------------------

    // Durum kodunu saklar; 5 ve 2 için ilgili diyaloğu gösterir
    @Override
    public void onStateChanged(int stateCode, boolean issueDate) {
        try {
            // errorCode is stored before any dialog is requested because onPrepareDialog for
            // dialogs 99 and 101 reads errorMessages at this index. State codes other than 5 and 2
            // are only stored.
            errorCode = stateCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (stateCode == 5) {
            // The event can arrive on a non-UI thread. runOnUiThread hands showing the dialog to
            // the main thread, or runs it at once when already there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogIfActive(BaseActivity.this, 99);
                }
            });
        } else if (stateCode == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogIfActive(BaseActivity.this, 101);
                }
            });
        }
    }

    // Bekleme diyaloğunu kapatıp bağlantı hatası diyaloğunu gösterir
    @Override
    public void onConnected() {
        try {
            // dismissDialog throws when dialog 76 was never shown by this activity. The catch lets
            // the connection-error dialog be shown anyway.
            dismissDialog(76);
        } catch (Exception e) {
            logError(e);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogIfActive(BaseActivity.this, 102);
            }
        });
    }

    // Eski sürüm bildirimi: 1 = isteğe bağlı güncelleme, diğerleri = zorunlu güncelleme
    @Override
    public void onLoginResult(int versionStatus) {
        logDebug("incomingOldVersion" + versionStatus);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both ids create a VersionUpdateDialog. onPrepareDialog then makes 52 optional
                // and 53 mandatory and sets their texts.
                if (versionStatus == 1) {
                    showDialogIfActive(BaseActivity.this, 52);
                } else {
                    showDialogIfActive(BaseActivity.this, 53);
                }
            }
        });
    }

    // - 900/909: aktiviteyi 900 sonucuyla kapatır
    // - 903: DataService'e yeniden bağlanır
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Setting 900 as this screen's own result lets a parent BaseActivity that started it for a
        // result receive 900 in turn and also finish, so the close moves down the chain.
        if (resultCode == 900 || resultCode == 909) {
            try {
                setResult(900);
                finish();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else if (resultCode == 903) {
            try {
                // Reattaches this screen as the DataService listener and marks the service as
                // reconnecting. The early return skips the dbHelper reopen that the other branches
                // reach.
                this.dataService = DataService.attachListener(this, 0);
                this.dataService.setReconnecting(true);
                return;
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Reached for 900 and 909 and for any result other than 903, and also when the 903
        // reattach throws. The shared database is reopened after returning from the child screen.
        dbHelper.reopen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the static database with one opened on this activity, so the screen created
        // most recently decides which instance all static lookups use.
        dbHelper = new LocalDatabase(this);

        // Only one of the two startup tasks runs. A missing or empty token triggers a new token
        // request. Otherwise the server-time request runs, once settings exist and sync has not
        // started.
        if (pushToken == null || pushToken.length() == 0) {
            // Kayıtlı push token yoksa yeniden alınır
            registerPushToken();
        } else if (!isSyncStarted && ((DefaultApplication) getApplication()).settings != null) {
            new ServerDateTimeTask(new ResultCallback<ServiceResult>() {
                @Override
                public void onResult(String tag, ServiceResult result) {
                    // The push notification task starts, and isSyncStarted is set, only when a
                    // trader session is logged in. Without a login, later onCreate calls repeat
                    // the server-time request.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        new PushNotificationTask().execute(new String[0]);
                        isSyncStarted = true;
                    }
                }
            }).execute(new String[0]);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Each id's dialog is built once per activity and then reused. Messages are left empty
        // here where onPrepareDialog later supplies the text, because an AlertDialog built without
        // a message cannot show one set afterwards.
        if (id == 56) {
            ProgressDialog startingDialog = new ProgressDialog(this);
            startingDialog.setMessage(translations[41][languageIndex]);
            startingDialog.setIndeterminate(true);
            startingDialog.setCancelable(false);
            // Cancelling the symbol-list progress closes the whole screen, not just the dialog.
            startingDialog.setButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseActivity.this.finish();
                }
            });
            return startingDialog;
        }
        if (id == 57) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(translations[49][languageIndex]);
            builder.setMessage(translations[48][languageIndex]).setCancelable(false).setPositiveButton(translations[18][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // The service is reattached only when a network is present. The
                        // lost-network flag is cleared in every case, so a later onClose can show
                        // this dialog again.
                        if (BaseActivity.isNetworkConnected(BaseActivity.this)) {
                            DataService.attachListener(BaseActivity.this, 0).setReconnecting(true);
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BaseActivity.this.isNetworkLostShown = false;
                }
            });
            AlertDialog alt = builder.create();
            alt.setCancelable(false);
            return alt;
        } else if (id == 51) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("").setCancelable(true);
            builder.setNeutralButton(translations[122][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 50) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("");
            builder.setTitle(translations[26][languageIndex]);
            builder.setCancelable(true);
            builder.setNeutralButton(translations[122][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 78) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("");
            builder.setCancelable(false);
            builder.setNeutralButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 99) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("").setCancelable(true);
            builder.setNeutralButton(translations[11][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LocalDatabase localDatabase = new LocalDatabase(BaseActivity.this);
                    try {
                        // Clears MMInfo rows 14 and 15 and sets the key to "0" so the next
                        // onResume reloads session information before the login screen opens.
                        localDatabase.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                        localDatabase.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                    } catch (Exception e) {
                    }
                    localDatabase.close();
                    BaseActivity.sessionKey = "0";
                    BaseActivity.sessionSecret = "";
                    // The trader session and SessionInfo are cleared only when a login is active.
                    // The login screen is opened in both cases.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        SessionManager.getInstance().logout();
                        SessionInfo.getInstance().clear();
                    }
                    Intent i = new Intent(BaseActivity.this, KurumLoginActivity.class);
                    i.setFlags(335544320);
                    BaseActivity.this.startActivity(i);
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 101) {
            // DataService is stopped as soon as the dialog is built, and onPrepareDialog stops it
            // again on each showing, before the user responds.
            getApplication().stopService(new Intent(getApplicationContext(), DataService.class));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("").setCancelable(true);
            builder.setNeutralButton(translations[11][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent startMain = new Intent("android.intent.action.MAIN");
                    startMain.addCategory("android.intent.category.HOME");
                    startMain.setFlags(268435456);
                    BaseActivity.this.startActivity(startMain);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return builder.create();
        } else if (id == 102) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(translations[61][languageIndex]);
            dialog.setMessage(serverMessages[0][languageIndex]).setCancelable(false).setPositiveButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // With DefaultApplication.loggedIn set, the dialog only closes; otherwise
                        // KurumLoginActivity is started.
                        if (DefaultApplication.loggedIn) {
                            dialog.dismiss();
                            return;
                        }
                        Intent i = new Intent(BaseActivity.this, KurumLoginActivity.class);
                        i.setFlags(268468224);
                        BaseActivity.this.startActivity(i);
                        dialog.dismiss();
                    } catch (Exception e) {
                        BaseActivity.logError(e);
                    }
                }
            });
            AlertDialog alertDialog = dialog.create();
            alertDialog.setCancelable(false);
            return alertDialog;
        } else if (id == 86) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("").setCancelable(false).setPositiveButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setNegativeButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 87) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Shows the defaultTitle captured when this activity was constructed. Confirming
            // closes the screen as well as the dialog.
            builder.setMessage(defaultTitle);
            builder.setCancelable(false);
            builder.setNeutralButton(translations[15][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseActivity.this.finish();
                }
            });
            builder.setIcon(getResources().getDrawable(ThemeManager.getInstance().getDefaultLogo()));
            return builder.create();
        } else if (id == 52) {
            // Ids 52 and 53 share the same dialog class. Only onPrepareDialog tells them apart,
            // through setMandatory and different texts.
            return new VersionUpdateDialog(this);
        } else if (id == 53) {
            return new VersionUpdateDialog(this);
        } else if (id == 54) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("").setCancelable(false).setPositiveButton(translations[27][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Dials the call center without dismissing the dialog, and the dialog cannot
                    // be cancelled, so it remains after the dialer closes.
                    BaseActivity.dialPhone("02125550100", BaseActivity.this);
                }
            }).setNeutralButton(translations[19][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent settingsIntent = new Intent(BaseActivity.this, Settings.class);
                    BaseActivity.this.startActivity(settingsIntent);
                    dialog.dismiss();
                }
            });
            return builder.create();
        } else if (id == 76) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(translations[71][languageIndex] + "...");
            progress.setIndeterminate(true);
            progress.setCancelable(true);
            // The button handler is empty, and clicking it closes the progress dialog as any
            // dialog button does.
            progress.setButton(-3, translations[16][languageIndex], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            return progress;
        } else if (id != 77) {
            return super.onCreateDialog(id);
        } else {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(translations[71][languageIndex] + "...");
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            return progress;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    // Aktivite durduğunda push alıcıyı kaldırır
    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume. The null check covers
        // screens that never built a receiver because a token already existed in onCreate.
        if (this.tokenReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.tokenReceiver);
        }
        // onResume sets keep-alive back to true. When switching screens the old screen pauses
        // before the new one resumes, so the flag ends true while any BaseActivity is in front.
        DataService.setKeepAlive(false);
    }

    // Diyalog metinlerini aktif dile göre günceller
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 57) {
            dialog.setCancelable(false);
        } else if (id == 99) {
            AlertDialog alert = (AlertDialog) dialog;
            // errorCode must already hold the row for this message. onStateChanged stores it
            // before requesting dialogs 99 and 101.
            alert.setMessage(errorMessages[errorCode][languageIndex]);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[11][languageIndex]);
            dialog.setCancelable(false);
        } else if (id == 101) {
            getApplication().stopService(new Intent(getApplicationContext(), DataService.class));
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(errorMessages[errorCode][languageIndex]);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[11][languageIndex]);
            dialog.setCancelable(false);
            // 5 sn sonra ana ekrana döner
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent startMain = new Intent("android.intent.action.MAIN");
                    startMain.addCategory("android.intent.category.HOME");
                    startMain.setFlags(268435456);
                    BaseActivity.this.startActivity(startMain);
                    try {
                        BaseActivity.this.dismissDialog(101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000);
        } else if (id == 102) {
            dialog.setCancelable(false);
        } else if (id == 50) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(this.alertMessage);
            alert.setTitle(translations[26][languageIndex]);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[122][languageIndex]);
        } else if (id == 51) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(this.messageText);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[122][languageIndex]);
            dialog.setCancelable(true);
        } else if (id == 78) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(this.indent);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[15][languageIndex]);
        } else if (id == 87) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(defaultTitle);
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).setText(translations[15][languageIndex]);
        } else if (id == 52) {
            dialog.setTitle(translations[23][languageIndex]);
            // findViewById works here because the activity creates the managed
            // VersionUpdateDialog, which runs its onCreate and sets the content view, before this
            // preparation step.
            TextView tv = (TextView) dialog.findViewById(R.id.msgTv);
            tv.setText(translations[24][languageIndex]);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
            cancelButton.setText(translations[16][languageIndex]);
            ((VersionUpdateDialog) dialog).setMandatory(false);
            dialog.setCancelable(false);
        } else if (id == 53) {
            dialog.setTitle(translations[23][languageIndex]);
            TextView tv = (TextView) dialog.findViewById(R.id.msgTv);
            tv.setText(translations[25][languageIndex]);
            Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
            // Overrides the exit label set in VersionUpdateDialog.onCreate with the call-center
            // label, to match that button's mandatory behavior.
            cancelButton.setText(translations[27][languageIndex]);
            ((VersionUpdateDialog) dialog).setMandatory(true);
            dialog.setCancelable(false);
        } else if (id == 76 || id == 77) {
            ((ProgressDialog) dialog).setMessage(translations[71][languageIndex] + "...");
        } else if (id == 54) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(errorMessages[errorCode][languageIndex]);
            Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            // The size is density times 12 plus 0.5. For example, a density of 2.0 gives 24.5,
            // which is passed to setTextSize.
            float scaledPixelSize = ((getResources().getDisplayMetrics().density * 12.0f) + 0.5f);
            cancelButton.setTextSize(scaledPixelSize);
            okButton.setTextSize(scaledPixelSize);
            okButton.setText(translations[27][languageIndex]);
            cancelButton.setText(translations[19][languageIndex]);
        } else if (id == 55) {
            AlertDialog alert = (AlertDialog) dialog;
            alert.setMessage(errorMessages[errorCode][languageIndex]);
            Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            float scaledPixelSize = ((getResources().getDisplayMetrics().density * 12.0f) + 0.5f);
            cancelButton.setTextSize(scaledPixelSize);
            okButton.setTextSize(scaledPixelSize);
            okButton.setText(translations[18][languageIndex]);
            cancelButton.setText(translations[92][languageIndex]);
        }
    }

    // Uygulama başlatılmamışsa StarterActivity'ye döner ve süreci sonlandırır;
    // aksi halde oturum zaman aşımını denetler ve oturum bilgilerini gerekirse yükler
    @Override
    protected void onResume() {
        super.onResume();

        // When the app is not marked online, StarterActivity is launched and the process exits at
        // once. Nothing after this check runs, including receiver registration and the session
        // reload.
        if (!DefaultApplication.online) {
            Intent mainActivity = new Intent(this, StarterActivity.class);
            mainActivity.setFlags(268468224);
            startActivity(mainActivity);
            finish();
            Runtime.getRuntime().exit(0);
            return;
        }

        if (tokenReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
        }
        // Compares elapsed time since DataService.idleSinceMillis, in milliseconds, with the
        // session timeout, so a screen resumed after a long idle period closes the trader session.
        if (SystemClock.elapsedRealtime() - DataService.idleSinceMillis > SessionManager.sessionTimeout) {
            checkSessionTimeout();
        }

        // Session fields, the device id and the server list are reloaded only when no session key
        // is held. With a key present, DefaultApplication.symbolTable keeps its previous value.
        if (sessionKey == null || sessionKey == "0") {
            loadSessionInfo(this);
            deviceId = getDeviceId(this);
            DefaultApplication.symbolTable = getServerList();
        }
        DataService.setKeepAlive(true);
        this.resources = getResources();
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder service) {
        // The binder must be DataService's LocalBinder. Any other binder type makes this cast
        // throw.
        this.dataService = ((DataService.LocalBinder) service).getService();
    }

    // DataService bağlantısı kesildiğinde çağrılır
    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        this.dataService = null;
    }

    // Etkileşimler arası süre zaman aşımını geçtiyse oturumu denetler
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Checks the gap since the previous interaction on any screen. For example, with a 600000
        // ms timeout, a touch 11 minutes after the last one triggers checkSessionTimeout. The
        // timestamp is refreshed afterwards so the next gap starts from this touch.
        if (SystemClock.elapsedRealtime() - lastInteractionMillis > SessionManager.sessionTimeout) {
            checkSessionTimeout();
        }
        lastInteractionMillis = SystemClock.elapsedRealtime();
    }

    // Gelen uyarı mesajını 51 numaralı diyalogda gösterir
    @Override
    public void onAlert(String message) {
        this.messageText = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogIfActive(BaseActivity.this, 51);
            }
        });
    }

    // Ağ bağlantısı düştüğünde çağrılır; 57 numaralı diyaloğu bir kez gösterir
    @Override
    public void onClose() {
        logDebug("network connection is lost");
        // The flag is read on the calling thread but set inside the UI-thread task, so calls that
        // arrive before that task runs can still queue another request.
        if (isNetworkLostShown) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialogIfActive(BaseActivity.this, 57);
                isNetworkLostShown = true;
            }
        });
    }

    @Override
    public void onTabSelected(int index) {
        lastStatus = index;
    }

    // İlk alan "1" ise ikinci alanı flaş haber diyaloğunda gösterir
    @Override
    public void onOptionsLoaded(String[] result) {
        try {
            // Only a first field equal to "1" after trimming shows the message. For example, {" 1
            // ", "text"} shows "text" in dialog 50, and {"0", ...} does nothing. An array shorter
            // than two entries throws, and the catch absorbs it.
            if (!result[0].trim().matches("1")) {
                return;
            }
            this.alertMessage = result[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialogIfActive(BaseActivity.this, 50);
                }
            });
        } catch (Exception e) {
            logError(e);
        }
    }

    // Gelen sunucu listesini saklar
    @Override
    public void onTableLoaded(String[][] table) {
        // This only persists the list. DefaultApplication.symbolTable is refreshed from it in
        // onResume, and only while no session key is held.
        saveServerList(table, "serverList");
    }

    public static void logError(Exception e) {
    }

    public static void logDebug(String message) {
    }

    @Override
    public void onPageSelected(int index) {
    }

    /**
     * This and the callbacks that follow are empty, so events of these kinds are ignored unless a
     * subclass overrides them.
     */
    @Override
    public void onTablesLoaded(Vector<String> layouts, Vector<String[]> rows, Vector<String> widths,
                               String iconPath) {
    }

    @Override
    public void onErrorCode(int status) {
    }

    @Override
    public void onRowsLoaded(String[][] rows) {
    }

    @Override
    public void onHeadersUpdated(String[] strings) {
    }

    @Override
    public void onMatrixLoaded(float[][] values) {
    }

    @Override
    public void onOrdersUpdated(Vector<PriceLevel> orderData, char symbolCode, boolean isFront) {
    }

    @Override
    public void onMessage(String[] strings) {
    }

    @Override
    public void onGridUpdated(int row, int col, String[][] data) {
    }

    @Override
    public void onFieldsUpdated(String[] strings) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onIndexedRows(int[] ints, String[] strings) {
    }

    @Override
    public void onListUpdated(String[] addedItems, boolean isBid) {
    }

    @Override
    public void onSymbolsUpdated(String[] symbols) {
    }

    @Override
    public void onLadderLoaded(PriceLadder priceLadder) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onCodeMessage(int eventType, String message) {
    }

    @Override
    public void onServiceBound(DataService dataService) {
    }

    @Override
    public void onNamedValue(String s, int i) {
    }

    @Override
    public void onAccountsLoaded(String[] accounts) {
    }

    @Override
    public void onPositionsLoaded(int[] indexes, String[] symbols, int[] losses, boolean allSucceeded) {
    }

    @Override
    public void onPanelsLoaded(String[] strings) {
    }

    // Yeni sürüm diyaloğu: indirme ve çıkış/çağrı merkezi düğmeleri içerir
    public class VersionUpdateDialog extends Dialog implements View.OnClickListener {
        Button okButton;
        Button cancelButton;
        LinearLayout contentLayout;
        /**
         * False by default, so a dialog shown before preparation behaves as the optional update.
         */
        boolean isMandatory = false;
        Context context;

        public VersionUpdateDialog(Context context) {
            super(context);
            this.context = context;
        }

        public void setMandatory(boolean mandatory) {
            isMandatory = mandatory;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Cancel records that the update was refused. In mandatory mode it dials the call
            // center and keeps the dialog open, and only optional mode dismisses it.
            if (id == R.id.cancelBtn) {
                BaseActivity.isUpdateAccepted = false;
                if (isMandatory) {
                    BaseActivity.dialPhone("02125550100", context);
                } else {
                    dismiss();
                }
            } else if (id == R.id.okBtn) {
                // The store page is opened in both modes. In mandatory mode the dialog stays open
                // behind it, so the app cannot continue without updating.
                BaseActivity.isUpdateAccepted = true;
                if (!isMandatory) {
                    dismiss();
                }
                BaseActivity.openUrl(context, AppConfig.getInstance().getStoreUrl());
            }
        }

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            // Inflates the versionupdate layout and keeps its root so the button lookups below
            // search only this layout.
            setContentView(contentLayout = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
                    .inflate(R.layout.versionupdate, null));
            TextView messageView = (TextView) contentLayout.findViewById(R.id.msgTv);
            okButton = (Button) contentLayout.findViewById(R.id.okBtn);
            okButton.setOnClickListener(this);
            okButton.setText(BaseActivity.translations[29][BaseActivity.languageIndex]);
            cancelButton = (Button) contentLayout.findViewById(R.id.cancelBtn);
            cancelButton.setOnClickListener(this);
            // The exit label set here stays for the optional dialog. For the mandatory one,
            // onPrepareDialog replaces it with the call-center label.
            cancelButton.setText(BaseActivity.translations[20][BaseActivity.languageIndex]);
        }
    }
}
