/*
 * Edits the trigger condition of a conditional order: the instrument, which market price (bid,
 * offer or last) is watched, the direction, and the trigger price. onCreate takes the shared order
 * from DefaultApplication.positionInfo, and initViews copies its execution into a new OrderTicket,
 * which every widget then edits. A contract is chosen through TradeStockSelectionActivity on
 * request 20, after which selectContract loads its price ladder in the background and pre-fills a
 * price; a price is picked through one of two selection screens on request 30. On confirm the
 * ticket is validated, set as the order's execution and stored back into positionInfo, and the
 * screen finishes with a result code. Spinner listeners count their callbacks so that the initial
 * programmatic selection does not count as a user choice.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;
import app.codes.PriceSort;
import app.codes.TrendDirection;
import app.trading.model.Order;
import order.OrderTicket;
import order.Side;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.OrderPriceTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

/**
 * The confirm button and the four row layouts share one onClick dispatch below, while the price
 * buttons and the ticker icon use their own anonymous listeners.
 */
public class ConditionalDetailActivity extends TradeActivity implements View.OnClickListener {
    /**
     * Spinner labels in adapter order, so get(position) maps a spinner selection back to a label
     * and fromLabel or fromName turns it into an enum value.
     */
    private ArrayList<String> priceDirectionNames;
    private ArrayList<String> priceTypeNames;
    private ArrayList<String> contractTypeNames;
    /**
     * Counts onItemSelected calls; the first one comes from setSelection in initViews and is
     * skipped.
     */
    int priceDirectionSelectionCount;
    int priceTypeSelectionCount;
    	private TextView contractTypeText;
    	private TextView contractNameText;
	private TextView priceTypeText;
    	private TextView priceDirectionText;
	
	private LinearLayout contractTypeLayout;
	private LinearLayout contractNameLayout;
	private LinearLayout  contractPriceTypeLayout;
	private LinearLayout  contractPriceDirectionLayout;
	private LinearLayout conditionalPriceLayout;
	
	private Spinner contractTypeSpinner;
	private Spinner priceTypeSpinner;
	private Spinner priceDirectionSpinner;
	
	private EditText priceEditText;
	private Button increasePriceButton;
	private Button showPriceSelectionButton;
	private Button decreasePriceButton;

	/**
	 * Instruments of the current contract type, handed to the stock selection screen through
	 * DefaultApplication.instrumentList and replaced whenever the contract type changes.
	 */
	private ArrayList<Instrument> priceLevels;
	/**
	 * Last ladder returned by OrderPriceTask; it stays null until a contract is chosen, or becomes
	 * null when the task returns none.
	 */
	private PriceLadder selectedPriceInfo;
    
    /**
     * Shared order read in onCreate; its execution seeds the ticket and is replaced by the ticket
     * only on confirm.
     */
    private Order orderSession;
    
    private TextView pageTitleText;
    private Button confirmButton;
    /**
     * Working copy edited by all widgets, so the order's own execution is not replaced until
     * confirm.
     */
    OrderTicket conditionalOrder;
    /**
     * Same first-callback counter as the two above, for the contract type spinner.
     */
    private int contractTypeSelectionCount;
    
    
    /**
     * Only collections and counters are set up here; views exist only after setContentView, so
     * they are bound in initViews.
     */
    public ConditionalDetailActivity(){
    	contractTypeNames = new ArrayList<String>();
    	priceTypeNames = new ArrayList<String>();
    	priceDirectionNames = new ArrayList<String>();
    	priceLevels = new ArrayList<Instrument>();
    	selectedPriceInfo = null;
    	contractTypeSelectionCount = 0;
    }
    
    /**
     * Must run after setContentView and after orderSession is assigned, since its first lines read
     * orderSession's execution and its later lines look up views.
     */
    private void initViews() {
    	// The ticket gets instrument, price basis, price direction and price from the execution;
    	// every later edit goes to the ticket.
    	conditionalOrder =  new OrderTicket();
    	conditionalOrder.setInstrument(orderSession.getExecution().getInstrument());
    	conditionalOrder.setPriceBasis(orderSession.getExecution().getPriceBasis());
    	conditionalOrder.setPriceLimit(orderSession.getExecution().getPriceLimit());
    conditionalOrder.setPrice(orderSession.getExecution().getPrice());

    	View llMainB = findViewById(R.id.llMain);
		llMainB.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
    	
    	confirmButton  = (Button)findViewById(R.id.btnTamam); 
    	confirmButton.setOnClickListener(this);
        
        ct= (CustomTabView) findViewById(R.id.customTabView);
        
        tickerView = (TickerView) findViewById(R.id.tickerV);
        
        pageTitleText = (TextView)findViewById(R.id.pageTitle);
    	
    	// Title and button labels come from the shared text table, indexed by the current
    	// language.
    	pageTitleText.setText(TradeActivity.texts[234][BaseActivity.languageIndex]);
    	confirmButton.setText(TradeActivity.texts[235][BaseActivity.languageIndex]);
    	
    	contractTypeLayout  = (LinearLayout)findViewById(R.id.contractTypeLL);
    	contractNameLayout  = (LinearLayout)findViewById(R.id.contractNameLL);
    	contractPriceTypeLayout  = (LinearLayout)findViewById(R.id.contractPriceTypeLL);
    	contractPriceDirectionLayout  = (LinearLayout)findViewById(R.id.contractPriceDirectionLL);
    	conditionalPriceLayout  = (LinearLayout)findViewById(R.id.orderConditionalPriceLL);
    	
    	contractTypeText = (TextView)findViewById(R.id.contractTypeTV);
    	contractNameText = (TextView)findViewById(R.id.contractNameTV);
    	priceTypeText = (TextView)findViewById(R.id.contractPriceTypeTV);
    	priceDirectionText = (TextView)findViewById(R.id.contractPriceDirectionTV);

    	contractTypeSpinner = (Spinner)findViewById(R.id.contractTypeSpinner);
    	priceTypeSpinner = (Spinner)findViewById(R.id.contractPriceTypeSpinner);
    	priceDirectionSpinner = (Spinner)findViewById(R.id.contractPriceDirectionSpinner);

    	priceEditText = (EditText)findViewById(R.id.orderConditionalPriceET);
    	increasePriceButton = (Button)findViewById(R.id.increaseConditionalPriceBtn);
    	showPriceSelectionButton = (Button)findViewById(R.id.showConditionalPriceSelectionBtn);
    	decreasePriceButton = (Button)findViewById(R.id.decreaseConditionalPriceBtn);
    	

           // The order F, O, S must match positionVal further down (0, 1, 2). S is added only when
           // DefaultApplication.triggerSymbolCanBeStock is set, so position 2 exists only then.
           contractTypeNames.add(InstrumentType.F.toString());
           contractTypeNames.add(InstrumentType.O.toString());

        if(DefaultApplication.triggerSymbolCanBeStock){
        	contractTypeNames.add(InstrumentType.S.toString());
        }
    	
    	// Added in the order BestBid, BestOffer, LastTrade; fromLabel on the selected label turns
    	// it back into a PriceSort.
    	priceTypeNames.add(PriceSort.BestBid.getLabel());
        priceTypeNames.add(PriceSort.BestOffer.getLabel());
        priceTypeNames.add(PriceSort.LastTrade.getLabel());
    	
        priceDirectionNames.add(TrendDirection.High.getLabel());
        priceDirectionNames.add(TrendDirection.Low.getLabel());
    	
    	contractTypeLayout.setOnClickListener(this);
    	contractNameLayout.setOnClickListener(this);
    	contractPriceTypeLayout.setOnClickListener(this);
    	contractPriceDirectionLayout.setOnClickListener(this);
    	conditionalPriceLayout.setOnClickListener(this);
    	
    	
    	ArrayAdapter<String> contractTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, contractTypeNames.toArray(new String[contractTypeNames.size()]));
    	ArrayAdapter<String> priceTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, priceTypeNames.toArray(new String[priceTypeNames.size()]));
    	ArrayAdapter<String> priceDirectionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, priceDirectionNames.toArray(new String[priceDirectionNames.size()]));

    	priceTypeSpinner.setAdapter(priceTypeAdapter);
    	// Preselecting the ticket's basis fires the first onItemSelected callback, which the
    	// counter below ignores.
    	priceTypeSpinner.setSelection(priceTypeNames.indexOf(conditionalOrder.getPriceBasis().getLabel()));
    	contractNameText.setText(conditionalOrder.getInstrument().getSymbol());
    	// Non-VIOP instruments take their digit count from
    	// DefaultApplication.getStockFractionCount(), VIOP instruments from their own decimal count.
    	// The same split is used when parsing typed text.
    	priceEditText.setText(createDecimalFormat(!conditionalOrder.getInstrument().isForwardOrOption()?DefaultApplication.getStockFractionCount():conditionalOrder.getInstrument().getPrecision()).format(conditionalOrder.getPrice()));
    	priceLevels.clear();
    	// Loads instruments of the current type so that tapping the contract name row lists
    	// matching symbols.
    	priceLevels = conditionalOrder.loadInstruments(this,conditionalOrder.getInstrument().getType());
    	
    	priceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// For example, the setSelection above gives count 1 and is skipped; the user's
				// first pick gives 2 and updates both the label and the ticket.
				priceTypeSelectionCount++;
				
				// The first callback comes from the initial selection, not from the user.
				if(priceTypeSelectionCount > 1){
					priceTypeText.setText(priceTypeNames.get(position));
					conditionalOrder.setPriceBasis(PriceSort.fromLabel(priceTypeNames.get(position)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
    	
    	priceDirectionSpinner.setAdapter(priceDirectionAdapter);
    	priceDirectionSpinner.setSelection(priceDirectionNames.indexOf(conditionalOrder.getPriceLimit().getLabel()));
    	priceDirectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				priceDirectionSelectionCount++;
				
				// Same first-callback skip as the price type spinner.
				if(priceDirectionSelectionCount > 1){
					priceDirectionText.setText(priceDirectionNames.get(position));
					conditionalOrder.setPriceLimit(TrendDirection.fromLabel(priceDirectionNames.get(position)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
    	
    	contractTypeSpinner.setAdapter(contractTypeAdapter);
    	// Maps the instrument type to the adapter position: F gives 0, O gives 1, and any other
    	// type gives 2.
    	int positionVal = 0;
    	if(conditionalOrder.getInstrument().getType().equals(InstrumentType.F)){
    		positionVal = 0;
   	 }
   	 else if(conditionalOrder.getInstrument().getType().equals(InstrumentType.O)){
   		positionVal = 1;
   	 }else{
   		positionVal = 2;
   	 }
    	contractTypeText.setText(conditionalOrder.getInstrument().getType().toString());
    	contractTypeSpinner.setSelection(positionVal);
    	contractTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				contractTypeSelectionCount++;
				// The label updates on every callback, including the initial one; only the reload
				// below is skipped the first time.
				contractTypeText.setText(contractTypeNames.get(position));
				if(contractTypeSelectionCount > 1){
							InstrumentType type;
					
					// A new type invalidates the chosen contract: instruments of the new type are
					// loaded and the price and name are cleared, which makes the price buttons
					// return early and confirm refuse until a new contract is picked.
					priceLevels.clear();
					type = InstrumentType.fromName(contractTypeNames.get(position));
					priceLevels = conditionalOrder.loadInstruments(ConditionalDetailActivity.this,type);
					priceEditText.setText("");
					contractNameText.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
        });
    	
    	decreasePriceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				decreasePrice();
			}
		});
    	
    	increasePriceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				increasePrice();
			}
		});
    	
    	showPriceSelectionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No contract has been chosen yet, so there is nothing to price.
				if(contractNameText.getText().toString().length()==0){
					return;
				}
				
				// A ladder with one level or none offers nothing to pick, so a warning dialog is
				// shown instead of a selection screen.
				if(conditionalOrder.getInstrument().getPriceLevels()==null || conditionalOrder.getInstrument().getPriceLevels().size()<=1){
					createAlertDialog(ConditionalDetailActivity.this,getString(R.string.strWarningTitle) , getString(R.string.str_price_list_empty_warning)).show();
					return;
				}
				
				// Non-forward, non-option instruments pick from their ladder in
				// FiyatSelectionActivity, while forwards and options use
				// VIPSymbolPriceSelectionActivity; both answer on request 30, which
				// onActivityResult handles.
				if (!conditionalOrder.getInstrument().isForwardOrOption()) {
					Intent intent = new Intent(ConditionalDetailActivity.this,
							FiyatSelectionActivity.class);
					intent.putExtra("KADEMELER", conditionalOrder.getInstrument().getPriceLadder());
					intent.putExtra("MTX_STOCK", conditionalOrder.getInstrument().getSymbol());
					intent.putExtra("MTX_SELECTED_PRICE", conditionalOrder.getPrice());
					intent.putExtra("BUY_SELL", orderSession.getSide());

					ConditionalDetailActivity.this.startActivityForResult(intent, 30);
				} else {
					
					Intent intent = new Intent(ConditionalDetailActivity.this,
							VIPSymbolPriceSelectionActivity.class);

					intent.putExtra("CONTRACT", conditionalOrder.getInstrument().getSymbol());
					intent.putExtra("MTX_SELECTED_PRICE", conditionalOrder.getPrice());
					intent.putExtra("SELECTION TYPE", 1);
					 ConditionalDetailActivity.this.startActivityForResult(intent, 30);
				}
			}
		});
    	
    	priceEditText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter hides the keyboard and commits the field's text to the ticket; returning
                // true consumes the key so the field does not handle it as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(priceEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (priceEditText.getText().toString().length() > 0) {
                        conditionalOrder.setPrice(Double.parseDouble(priceEditText.getText().toString().replace(",",".")));
                    }
                    return true;
                }
                return false;
            }
        });

    	priceEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable editable) {

                if(editable.length() > 0){
                    // The TextWatcher fires on every edit, including setText calls made elsewhere
                    // in this class; text that fails to parse is ignored and the ticket keeps its
                    // last parsed price.
                    try{
                        double val=0;
                        // Uses a grouped format with the same digit-count split as the initial
                        // text.
                        NumberFormat nf = (conditionalOrder.getInstrument().isForwardOrOption()? createGroupedFormat(conditionalOrder.getInstrument().getPrecision()):createGroupedFormat(DefaultApplication.getStockFractionCount()));
                        // A typed comma is the decimal separator, as on confirm and Enter.
                        val = nf.parse(editable.toString().replace(",", ".")).doubleValue();
                        conditionalOrder.setPrice(val);
                    }catch(Exception e){
                    }
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
    		
    	});
    	
    	// Row labels start from the ticket's values and are updated later by the spinner
    	// callbacks.
    	priceTypeText.setText(conditionalOrder.getPriceBasis().getLabel());
    	
    	priceDirectionText.setText(conditionalOrder.getPriceLimit().getLabel());
    	
    }
    
    /**
     * Steps the typed price one tick down through roundToTick(false, ...), reformats it with the
     * instrument precision and stores the shown value, so the ticket holds what the field
     * displays; without a price or a contract it returns at once.
     */
    private void decreasePrice(){
    	if(priceEditText.getText().toString().length()==0){
			return;
			}
		
		if(contractNameText.getText().toString().length()==0){
			return;
		}
		
		double val = Double.parseDouble(priceEditText.getText().toString().replace(",","."));

		// setText also fires the TextWatcher, which parses the same text before the explicit
		// setPrice below.
		priceEditText.setText(createDecimalFormat(conditionalOrder.getInstrument().getPrecision()).format(conditionalOrder.getInstrument().roundToTick(false, val)));
		conditionalOrder.setPrice(Double.parseDouble(priceEditText.getText().toString()));
    }
    
    /**
     * Mirror of decreasePrice, stepping one tick up through roundToTick(true, ...).
     */
    private void increasePrice(){
    	if(priceEditText.getText().toString().length()==0){
			return;
			}
		
		if(contractNameText.getText().toString().length()==0){
			return;
		}
		
		double val = Double.parseDouble(priceEditText.getText().toString().replace(",","."));

		priceEditText.setText(createDecimalFormat(conditionalOrder.getInstrument().getPrecision()).format(conditionalOrder.getInstrument().roundToTick(true, val)));
		conditionalOrder.setPrice(Double.parseDouble(priceEditText.getText().toString()));
    }

    /**
     * A price is accepted only when getTickIncrement returns 0, i.e. it is a band start or a whole
     * number of steps above it. Otherwise a toast shows the band's step and false is returned.
     */
    private boolean isPriceMultipleValid(String price){

    	// Trimming and swapping a comma for a dot lets text such as "12,50" parse as 12.50.
    	BigDecimal bd = new BigDecimal(price.trim().replace(",","."));
        double mod = conditionalOrder.getInstrument().getTickIncrement(bd);

        if(mod!=0){
            message="Şart Fiyatı "+mod+" TL'nin katları olabilir";
            android.widget.Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Applies a price returned by a selection screen; it is formatted and then parsed back, so the
     * ticket holds the rounded value that is displayed.
     */
    private void setPriceValue(double price){

        priceEditText.setText(createDecimalFormat(conditionalOrder.getInstrument().getPrecision()).format(price));
        conditionalOrder.setPrice(Double.parseDouble(priceEditText.getText().toString().replace(",",".")));
    }

	/**
	 * Replaces the ticket's instrument, then fetches its price ladder with OrderPriceTask while
	 * dialog 68 is shown; the callback fills in ladder, last price, limits and a starting price,
	 * and a null instrument is ignored.
	 */
	private void selectContract(Instrument rawSelectedInstrument) {
		if(rawSelectedInstrument==null){
			return;
		}
    	contractNameText.setText(rawSelectedInstrument.getSymbol());

    		 conditionalOrder.setInstrument(rawSelectedInstrument);
    	 
    	// Non-forward, non-option instruments take the app-wide stock digit count, matching how
    	// the field was first formatted.
    	if(!rawSelectedInstrument.isForwardOrOption()){
			rawSelectedInstrument.setPrecision(DefaultApplication.getStockFractionCount());
		}
    	showDialog(68);
    	 OrderPriceTask orderPriceTask = new OrderPriceTask(new ResultCallback<PriceLadder>(){
    			
    			@Override
    			public void onResult(String errorMsg, PriceLadder callbackVal)
    					   {
    				try{
    					// Dismissal can throw, so the error is logged and the result is still
    					// applied.
    					dismissDialog(68);
    				}catch(Exception ee){
    					   BaseActivity.logError(ee);
    				}
    				   
    				selectedPriceInfo = callbackVal;
    				if(callbackVal!=null){
    					conditionalOrder.getInstrument().setPriceLadder(selectedPriceInfo);
    					// The ladder's default value becomes the instrument's last price; upper
    					// and lower limits are copied only for non-forward, non-option
    					// instruments.
    					conditionalOrder.getInstrument().setLastPrice(selectedPriceInfo.getDefaultValue());
    					if(!conditionalOrder.getInstrument().isForwardOrOption()){
    						conditionalOrder.getInstrument().setUpperLimit(selectedPriceInfo.getHighLimit());
            				conditionalOrder.getInstrument().setLowerLimit(selectedPriceInfo.getLowLimit());
    					}
    					
    					 // The starting price depends on the order side: a sell starts at the
    					 // ladder minimum, and any other side at the maximum.
    					 priceEditText.setText(orderSession.getSide()==Side.Sell?createDecimalFormat(conditionalOrder.getInstrument().getPrecision()).format(selectedPriceInfo.getMinimum()):createDecimalFormat(conditionalOrder.getInstrument().getPrecision()).format(selectedPriceInfo.getMaximum()));
    					 conditionalOrder.setPrice(Double.parseDouble(priceEditText.getText().toString()));
    				}else{
    					 // Without a ladder, last price (and for non-forward, non-option
    					 // instruments the limits) are reset to zero and the field shows 0.0.
    					 conditionalOrder.getInstrument().setLastPrice(0);
    					 if(!conditionalOrder.getInstrument().isForwardOrOption()){
    						 conditionalOrder.getInstrument().setUpperLimit(0);
    						 conditionalOrder.getInstrument().setLowerLimit(0);
    					 }
    					 
    					 priceEditText.setText("0.0");
    				}
    				
    			}
    		}, conditionalOrder.getInstrument().getSymbol(),!conditionalOrder.getInstrument().isForwardOrOption());
    	orderPriceTask.execute();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 20:
                if(resultCode == 911){
                	Instrument selectedInstrument = DefaultApplication.selectedInstrument;
            		selectContract(selectedInstrument);
                }
                
                break;
            case 30:
                if(resultCode == 912){
                	double price = intent.getDoubleExtra("MTX_SELECTED_PRICE", 0);
                	setPriceValue(price);
                }
                 break;
        }
    }
    
    @Override
    public void onClick(View v){
    	if(v.equals(confirmButton)){ 
        	Intent returnIntent = new Intent();
 				
        	// Checks run in order: a contract must be chosen, then a positive price is required
        	// unless the trigger is alternate, then the price must fit the tick step.
        	if(contractNameText.getText().toString().length()<=0){
         			Toast.makeText(this, getString(R.string.errorSozlesmeSeciniz), Toast.LENGTH_SHORT).show();
         			return;
        	}

             if(!orderSession.getTrigger().isAlternate()
                     &&priceEditText.getText().toString().length()<=0){
 				Toast.makeText(this, getString(R.string.errorFiyatBilgisiSecin), Toast.LENGTH_SHORT).show();
 				return;
             }
            
             try{
             // Text that does not parse as a number makes this block throw, and the exception is
             // swallowed, so this check is passed over.
             if(!orderSession.getTrigger().isAlternate()&&Double.parseDouble(priceEditText.getText().toString().trim().replace(",","."))<=0){
              				Toast.makeText(this, getString(R.string.errorFiyatBilgisiSecin), Toast.LENGTH_SHORT).show();
              				return;
             }
             }catch(Exception ee){}
             
             // This check runs for market-price triggers too, when a price is entered.
             if(priceEditText.getText().toString().length()>0 && !isPriceMultipleValid(priceEditText.getText().toString())){
              				return;
             }

              DefaultApplication app =(DefaultApplication)this.getApplication();

            // Commit step: the ticket becomes the order's execution, and its side is derived by
            // resolveQuoteType from basis, direction and the price as text.
            orderSession.setExecution(conditionalOrder);
            conditionalOrder.setSide(conditionalOrder.resolveQuoteType(conditionalOrder.getPriceBasis(), conditionalOrder.getPriceLimit(), String.valueOf(conditionalOrder.getPrice())));
         		// Written back to the same shared slot onCreate read from, so the caller can read
         		// it after result 65526.
         		app.positionInfo = orderSession;
         		
             setResult(65526, returnIntent);
        	 finish();
    	}else if (v == contractTypeLayout) {
        		// Tapping a row opens the matching spinner's dropdown, so the whole row acts as
        		// the control.
        		contractTypeSpinner.performClick();
        		
	   	  }else if (v == contractNameLayout) {
	   		  // The loaded instruments go to the selection screen through a static field, not the
	   		  // intent; its answer arrives as request 20.
	   		  DefaultApplication.instrumentList = priceLevels;
	        	Intent stockSelectionIntent =new Intent(this, TradeStockSelectionActivity.class);
	   			stockSelectionIntent.putExtra("INPUT_TYPE", 2);
	   			startActivityForResult(stockSelectionIntent, 20);
	   			
	   	  }else if (v == contractPriceTypeLayout) {
	   		priceTypeSpinner.performClick();
	   			
	   	  }else if (v == contractPriceDirectionLayout) {
	   		priceDirectionSpinner.performClick();
	   			
	   	  }
    }
    
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.conditiona_detail_activity);
        DefaultApplication app = (DefaultApplication)this.getApplication();
        orderSession  = app.positionInfo;
        initViews();
        
        
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        
        ImageView imgLeft = (ImageView)findViewById(R.id.tickerlefticon);
        imgLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					About.start(ConditionalDetailActivity.this);
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Closes the screen whenever the session is not logged in, including on return from the
    	// selection screens.
    	if (!SessionManager.getInstance().isLoggedIn()) {
            this.finish();
        }
    	
    }

}
