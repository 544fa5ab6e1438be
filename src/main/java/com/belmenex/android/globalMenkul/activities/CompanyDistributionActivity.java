/*
 * Shows how trading members (agents) split the buying and selling of one stock, whose code arrives
 * in the intent extra "stock". In portrait, fetchDistribution checks the picked dates and locks
 * the screen to portrait. It then initialises DumrulManager if it has no token, loads the member
 * list into SessionManager once, and requests the distribution. The result goes into the static
 * akdData and is shown in a RecyclerView sorted for the buyers or sellers mode. In landscape, the
 * same akdData is drawn as two pie charts with ListViews of the top bid and ask agents plus a rest
 * row. Because akdData and the two Calendars are static, they survive the activity being recreated
 * on rotation.
 */
package com.belmenex.android.globalMenkul.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.adapters.CompanyDistributionBuyingSellingRecyclerViewAdapter;
import com.belmenex.android.globalMenkul.util2.DateFormatter;
import com.belmenex.android.globalMenkul.util2.DecimalFormatFactory;
import com.belmenex.android.globalMenkul.util2.DialogHelper;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;
import com.belmenex.dumrul.DumrulInitListener;
import com.belmenex.dumrul.DumrulManager;
import com.belmenex.dumrul.DumrulManagerOptions;
import com.belmenex.dumrul.rest.RestManager;
import com.belmenex.dumrul.rest.exception.AuthenticationException;
import com.belmenex.dumrul.rest.exception.InitializationException;
import com.belmenex.dumrul.rest.exception.ServerException;
import com.belmenex.dumrul.rest.listener.ResponseListener;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.akd.AgentInfo;
import com.belmenex.dumrul.rest.model.akd.Akd;
import com.belmenex.dumrul.rest.model.akd.All;
import com.belmenex.dumrul.rest.model.akd.RestAgentInfo;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import belmenex.main.View.PieChartDrawable;

/**
 * Extends TradeActivity, whose inherited fields ct and tickerView are assigned in the portrait
 * setup.
 */
public class CompanyDistributionActivity extends TradeActivity {

	/**
	 * Formats for net lot counts, percentages and costs, used by the summary labels and both list
	 * adapters.
	 */
	private final DecimalFormat integerFormat = DecimalFormatFactory.createFormat(0);
	private final DecimalFormat percentFormat = DecimalFormatFactory.createFormat(2);
	private final DecimalFormat costFormat = DecimalFormatFactory.createFormat(3);
	/**
	 * Static so a landscape instance can draw what a portrait instance fetched; null means no
	 * distribution is loaded. It is cleared on back press, on a fresh open and on every failed
	 * step of the fetch chain.
	 */
	public static Akd akdData;
	private String stockCode = "";
	private RecyclerView recyclerView;

	private ProgressDialog progressDialog;

	/**
	 * Static and mutated in place by the date picker and by loadAkd, so the chosen range survives
	 * recreation of the activity.
	 */
	private static Calendar startDate;
	private static Calendar endDate;

	public LinearLayout startDateLayout;
	public LinearLayout endDateLayout;
	private TextView startDateTV;
	private TextView endDateTV;

	/**
	 * Six colours indexed by row position, so row i of a chart list matches slice i of its pie,
	 * whose slices are the top agents in order followed by the rest.
	 */
	private Integer[] pieColors = {Color.parseColor("#FF0000"), Color.parseColor("#FFFF00"),
			Color.parseColor("#800080"), Color.parseColor("#FFFFFF"),
			Color.parseColor("#0000FF"), Color.parseColor("#555555")};

	private ImageView buyingPieChart;
	private ImageView sellingPieChart;

	private BuyingAdapter buyingAdapter;
	private SellingAdapter sellingAdapter;

	/**
	 * Chooses whether the last column of the landscape lists shows cost or net percent; toggled by
	 * tapping either column label.
	 */
	private boolean showCost = true;

	/**
	 * While true, requests send null dates and fetchDistribution skips its date checks. The server
	 * then picks the range, and loadAkd copies that range back into startDate and endDate. It
	 * becomes false once the first distribution request finishes, whether it succeeds or fails.
	 */
	private boolean dateRangeUnset = true;

	/**
	 * Remembered so that a reload after new dates reopens the same buyers or sellers view.
	 */
	private boolean buyersSelected = true;
	private RestManager restManager;

	private Button buyersButton;
	private Button sellersButton;
	private TextView modeHeaderTV;

	/**
	 * The mode is stored even when nothing is loaded, so the next successful load opens the chosen
	 * list. Button colours and the header change only when data exists.
	 */
	private void setBuyersSelected(boolean isBuyers) {
		buyersSelected = isBuyers;
		if (akdData == null) {
			Toast.makeText(this, "Önce tarih belirleyip listeyi çekin.", Toast.LENGTH_SHORT).show();
		} else {
			if (isBuyers) {
				buyersButton.setBackgroundColor(ContextCompat.getColor(this, R.color.akd_button_selected));
				sellersButton.setBackgroundColor(ContextCompat.getColor(this, R.color.akd_button_not_selected));
				modeHeaderTV.setText("ALAN");
				showBuyersList();
			} else {
				sellersButton.setBackgroundColor(ContextCompat.getColor(this, R.color.akd_button_selected));
				buyersButton.setBackgroundColor(ContextCompat.getColor(this, R.color.akd_button_not_selected));
				modeHeaderTV.setText("SATAN");
				showSellersList();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Dropping the cached distribution makes the next opening of this screen fetch again
		// instead of showing stale data.
		super.onBackPressed();
		akdData = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// A fresh opening may be for another stock, so data kept from an earlier opening is dropped.
			akdData = null;
		}
		setContentView(R.layout.company_distribution);
		Intent intent = getIntent();
		// Used as the page title and as the stock parameter of the distribution request.
		stockCode = intent.getStringExtra("stock");

		ListView buyingListView = findViewById(R.id.buyingListLV);
		ListView sellingListView = findViewById(R.id.sellingListLV);

		buyingAdapter = new BuyingAdapter();
		sellingAdapter = new SellingAdapter();
		// Portrait builds the dated list screen with its controls; landscape builds only the chart
		// view.
		if (!isLandscape()) {
			buyersButton = findViewById(R.id.company_distribution_button_buyers);
			sellersButton = findViewById(R.id.company_distribution_button_sellers);
			modeHeaderTV = findViewById(R.id.company_distribution_textview_buyer_seller_header);

			buyersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBuyersSelected(true);
				}
			});

			sellersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setBuyersSelected(false);
				}
			});
			ct = findViewById(R.id.customTabView);
			ct.attach(this);

			// The inherited trade layout's side buttons have no use on this screen.
			findViewById(R.id.tradeRightBtn).setVisibility(View.GONE);
			findViewById(R.id.tradeLeftBtn).setVisibility(View.GONE);

			tickerView = findViewById(R.id.tickerV);
			tickerView.setItemCount(BaseActivity.lastStatus);
			findViewById(R.id.tickerlefticon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					About.start(CompanyDistributionActivity.this);
				}
			});
			((Button) findViewById(R.id.tradePageTitleBtn)).setText(stockCode);
			// Tapping the stock title runs a new fetch with whatever dates are currently picked.
			findViewById(R.id.tradePageTitleBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fetchDistribution();
				}
			});

			progressDialog = DialogHelper.createWaitDialog(this);

			startDateTV = findViewById(R.id.company_distribution_textview_start_date);
			endDateTV = findViewById(R.id.company_distribution_textview_end_date);

			startDateLayout = findViewById(R.id.company_distribution_linearLayout_start_date);
			endDateLayout = findViewById(R.id.company_distribution_linearLayout_end_date);

			recyclerView = findViewById(R.id.company_distribution_recyclerview_buying);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));

			// Both dates start at the current moment on the first portrait opening only; later
			// openings keep earlier picks because the fields are static.
			if (startDate == null) {
				startDate = Calendar.getInstance();
				endDate = Calendar.getInstance();
			}
			updateDateLabels();

			startDateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDatePicker(startDate, startDateTV, "Başlangıç Tarihi Seçiniz");
				}
			});
			endDateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDatePicker(endDate, endDateTV, "Bitiş Tarihi Seçiniz");
				}
			});
			// A distribution kept from before rotation is reused without a request; buyersSelected
			// is reset to true on recreation, so the buyers list is the one shown.
			if (akdData == null) {
				fetchDistribution();
			} else {
				showBuyersList();
			}
		} else {
			buyingPieChart = findViewById(R.id.buyingPieChart);
			sellingPieChart = findViewById(R.id.sellingPieChart);
			((TextView) findViewById(R.id.companyTitleTV)).setText(stockCode);

			final TextView buyingCostLabel = findViewById(R.id.buyingCostChartTV);
			final TextView sellingCostLabel = findViewById(R.id.sellingCostChartTV);

			// One listener serves both labels; notifyDataSetChanged makes both adapters re-run
			// getView, which reads showCost.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCost = !showCost;
					buyingCostLabel.setText((showCost) ? "Maliyet" : "%");
					sellingCostLabel.setText((showCost) ? "Maliyet" : "%");

					buyingAdapter.notifyDataSetChanged();
					sellingAdapter.notifyDataSetChanged();
				}
			};

			buyingCostLabel.setOnClickListener(clickListener);
			sellingCostLabel.setOnClickListener(clickListener);

			if (akdData == null) {
				// Nothing to draw yet: portrait recreates this screen, which fetches the data.
				lockOrientation(true);
			} else {
				buyingListView.setAdapter(buyingAdapter);
				sellingListView.setAdapter(sellingAdapter);

				updatePieCharts();
			}
		}
	}

	/**
	 * Members are cached in SessionManager and requested only while that cache is null, because
	 * the chart adapters map agent codes to short names through it. loadAkd always runs on the UI
	 * thread after the members are present; on failure the list is emptied and the distribution
	 * dropped.
	 */
	private void loadMembers() {
		if (SessionManager.getInstance().getMembers() == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.show();
				}
			});
			restManager.requestAkdMemberList(new ResponseListener<List<Member>>() {
				@Override
				public void onSuccess(final List<Member> data) {
					progressDialog.dismiss();
					SessionManager.getInstance().setMembers(data);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadAkd();
						}
					});
				}

				@Override
				public void onFail(String message, Throwable throwable) {
					clearList();
					akdData = null;
					progressDialog.dismiss();
					DefaultApplication.logError(throwable);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showMessage(CompanyDistributionActivity.this, "Uyarı", getResources().getString(R.string.strNotFoundServer));
						}
					});
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadAkd();
				}
			});
		}
	}

	/**
	 * For each side, slice values are the top agents' net percents followed by the rest group's.
	 * The headline percent is 100 minus the rest share, and the cost label is the plain average of
	 * the top agents' costs. For example, tops with costs 10, 12 and 14 and a rest share of 35.5
	 * give 12.000 and 64.50.
	 */
	private void updatePieCharts() {
		double buyingCostSum = 0;
		int buyingNetQuantitySum = 0;
		ArrayList<Double> buyingData = new ArrayList<>();
		for (AgentInfo topCompanyData : akdData.getTops().getBid()) {
			buyingData.add(topCompanyData.getNetPercent());
			buyingCostSum += topCompanyData.getCost();
			buyingNetQuantitySum += topCompanyData.getNetQuantity();
		}
		RestAgentInfo buyingRestData = akdData.getTops().getRest().getBid();
		buyingData.add(buyingRestData.getNetPercent());

		ArrayList<Double> sellingData = new ArrayList<>();
		double sellingCostSum = 0;
		int sellingNetQuantitySum = 0;
		for (AgentInfo topCompanyData : akdData.getTops().getAsk()) {
			sellingData.add(topCompanyData.getNetPercent());
			sellingCostSum += topCompanyData.getCost();
			sellingNetQuantitySum += topCompanyData.getNetQuantity();
		}
		RestAgentInfo sellingRestData = akdData.getTops().getRest().getAsk();
		sellingData.add(sellingRestData.getNetPercent());

		((TextView) findViewById(R.id.buyingNetLotTV)).setText(integerFormat.format(buyingNetQuantitySum));
		((TextView) findViewById(R.id.buyingPercentageTV)).setText(percentFormat.format(100 - buyingRestData.getNetPercent()));
		((TextView) findViewById(R.id.buyingCostTV)).setText(costFormat.format(buyingCostSum / akdData.getTops().getBid().size()));

		((TextView) findViewById(R.id.sellingNetLotTV)).setText(integerFormat.format(sellingNetQuantitySum));
		((TextView) findViewById(R.id.sellingPercentageTV)).setText(percentFormat.format(100 - sellingRestData.getNetPercent()));
		((TextView) findViewById(R.id.sellingCostTV)).setText(costFormat.format(sellingCostSum / akdData.getTops().getAsk().size()));

		ArrayList<Integer> colors = new ArrayList<>();
		Collections.addAll(colors, pieColors);

		Point screenSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(screenSize);

		// Each chart is a square a quarter of the screen width wide, e.g. 270 px on a 1080 px wide
		// display.
		int dimension = screenSize.x / 4;

		sellingPieChart.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
		buyingPieChart.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));

		buyingPieChart.setImageDrawable(new PieChartDrawable(buyingData, colors, dimension));
		sellingPieChart.setImageDrawable(new PieChartDrawable(sellingData, colors, dimension));
	}

	/**
	 * Dates are sent as yyyy-MM-dd only once a range is set; before that, null lets the server
	 * choose. On success, the server's start and end replace the Calendars, the list for the
	 * current mode is shown and the orientation is unlocked. The lock stays on when a request
	 * fails.
	 */
	private void loadAkd() {
		progressDialog.show();

		String startDateHelper = null;
		String endDateHelper = null;
		if (!dateRangeUnset) {
			startDateHelper = DateFormatter.format(startDate, "yyyy-MM-dd");
			endDateHelper = DateFormatter.format(endDate, "yyyy-MM-dd");
		}
		final String finalStartDateHelper = startDateHelper;
		final String finalEndDateHelper = endDateHelper;

		restManager.requestAkd(new ResponseListener<Akd>() {
			@Override
			public void onSuccess(final Akd data) {
				akdData = data;
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dateRangeUnset = false;
						// If either date fails to parse, the Calendars keep their earlier values,
						// but the list is still shown and the orientation unlocked.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						try {
							startDate.setTime(format.parse(data.getStart()));
							endDate.setTime(format.parse(data.getEnd()));
							updateDateLabels();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (buyersSelected) {
							showBuyersList();
						} else {
							showSellersList();
						}
						lockOrientation(false);
					}
				});
			}

			@Override
			public void onFail(final String s, final Throwable throwable) {
				progressDialog.dismiss();
				dateRangeUnset = false;
				clearList();
				akdData = null;
				DefaultApplication.logError(throwable);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A 404 or 400 reply gets the no-distribution message; any other server
						// code or other failure gets the server-unreachable message.
						if (throwable instanceof ServerException) {
							if (((ServerException) throwable).getHttpResponseCode() == 404 || ((ServerException) throwable).getHttpResponseCode() == 400){
								DialogHelper.showMessage(CompanyDistributionActivity.this, "Uyarı", getResources().getString(R.string.strNotFoundAkd));
							}else{
								DialogHelper.showMessage(CompanyDistributionActivity.this, "Uyarı", getResources().getString(R.string.strNotFoundServer));
							}
						} else {
							DialogHelper.showMessage(CompanyDistributionActivity.this, "Uyarı", getResources().getString(R.string.strNotFoundServer));
						}
					}
				});

			}
		}, stockCode, finalStartDateHelper, finalEndDateHelper, null);
	}

	/**
	 * Compares whole Calendar instants, including the time of day. A range ending tomorrow is
	 * rejected, and so is a start after the end; a range ending today passes, because today's time
	 * is at or before now. Each accepted fetch uses a new RestManager and locks portrait, then
	 * goes through initDumrul when no token exists, or straight to loadMembers.
	 */
	private void fetchDistribution() {
		Calendar today = Calendar.getInstance();
		if (!dateRangeUnset && ((startDate.compareTo(today) > 0 || endDate.compareTo(today) > 0))) {
			DialogHelper.showMessage(this, "Uyarı", "Günümüzden küçük tarih seçiniz.");
		} else if (!dateRangeUnset && (startDate.compareTo(endDate) > 0)) {
			DialogHelper.showMessage(this, "Uyarı", "Başlangıç tarihi bitiş tarihinden büyük olamaz.");
		} else {
			lockOrientation(true);
			restManager = new RestManager();
			if (DumrulManager.INSTANCE.getToken() == null) {
				initDumrul();
			} else {
				loadMembers();
			}
		}
	}

	/**
	 * Authenticates with the session key and secret held in BaseActivity; once the init succeeds
	 * it continues with loadMembers. If the failure's cause is an AuthenticationException, the
	 * user sees the message that the licence lacks this distribution; other causes get the server
	 * message.
	 */
	private void initDumrul() {
		progressDialog.show();
		DumrulManagerOptions options = new DumrulManagerOptions();
		options.setAuthUrl("https://api.feedhost.example/login");
		options.setDiscoUrl("https://api.feedhost.example/disco.json");
		options.setMtxUserId(BaseActivity.sessionKey);
		options.setMtxUserPassword(BaseActivity.sessionSecret);
		DumrulManager.INSTANCE.initBasic(options, new DumrulInitListener() {
			@Override
			public void onInitComplete() {
				progressDialog.dismiss();
				loadMembers();
			}

			@Override
			public void onInitFail(final InitializationException exception) {
				progressDialog.dismiss();
				akdData = null;
				clearList();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (exception.getCause() instanceof AuthenticationException) {
							DialogHelper.showMessage(CompanyDistributionActivity.this, "Uyarı", "Lisansınız Aracı Kurum Dağılımı içermemektedir.");
						} else {
							DialogHelper.showMessage(CompanyDistributionActivity.this, "Hata", getResources().getString(R.string.strNotFoundServer));
						}
					}
				});
			}
		});
	}

	/**
	 * Sorts the shared akdData list in place, largest bid net quantity first (e.g. 500, 200,
	 * -100), then binds a new adapter in buyers mode. showSellersList later re-sorts the same
	 * list.
	 */
	private void showBuyersList() {
		Collections.sort(akdData.getAll(), new Comparator<All>() {
			@Override
			public int compare(All t0, All t1) {
				return new Integer(t1.getBid().getNetQuantity()).compareTo(t0.getBid().getNetQuantity());
			}
		});
		recyclerView.setAdapter(new CompanyDistributionBuyingSellingRecyclerViewAdapter(akdData.getAll(), true));
	}

	/**
	 * Same as the buyers view, ordered by ask net quantity and bound in sellers mode.
	 */
	private void showSellersList() {
		Collections.sort(akdData.getAll(), new Comparator<All>() {
			@Override
			public int compare(All t0, All t1) {
				return new Integer(t1.getAsk().getNetQuantity()).compareTo(t0.getAsk().getNetQuantity());
			}
		});
		recyclerView.setAdapter(new CompanyDistributionBuyingSellingRecyclerViewAdapter(akdData.getAll(), false));
	}

	/**
	 * Writes the picked day into the given static Calendar in place, keeping its time of day, and
	 * updates the label directly. No request is made until the title is tapped. Both DatePicker
	 * and Calendar count months from zero, so no adjustment is needed.
	 */
	private void showDatePicker(final Calendar calendar, final TextView textView, String title) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				String date = DateFormatter.format(calendar, "dd.MM.yyyy");
				textView.setText(date);
			}
		};

		DatePickerDialog datePickerDialog = new DatePickerDialog(
				CompanyDistributionActivity.this,
				dateListener,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		datePickerDialog.setTitle(title);
		datePickerDialog.show();
	}

	private void updateDateLabels() {
		startDateTV.setText(DateFormatter.format(startDate, "dd.MM.yyyy"));
		endDateTV.setText(DateFormatter.format(endDate, "dd.MM.yyyy"));
	}

	/**
	 * Posts to the UI thread because it is called from request and init callbacks.
	 */
	private void clearList() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recyclerView.setAdapter(new CompanyDistributionBuyingSellingRecyclerViewAdapter(new ArrayList<All>(), true));
			}
		});
	}

	/**
	 * @return Returns true if activity's orientation is landscape
	 */
	private boolean isLandscape() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Locks the screen to portrait, or lets it follow the sensor again
	 */
	private void lockOrientation(boolean showDialog) {
		if (showDialog) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Rows are the top bid agents followed by one built-up rest row, so getCount is the top count
	 * plus one. With five tops, positions 0 to 4 are agents and position 5 is the rest group. The
	 * row position also picks the pieColors entry, keeping rows and slices in step.
	 */
	private class BuyingAdapter extends BaseAdapter {
		@Override
		public AgentInfo getItem(int i) {
			return (AgentInfo) akdData.getTops().getBid().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_chart_compony_dist, null);
			}

			AgentInfo company;
			// Only the last position is the rest row; it gets the rest group's quantity and
			// percent, a fixed agent code and zero cost.
			if (position < getCount() - 1) {
				company = getItem(position);
			} else {
				company = new AgentInfo();
				RestAgentInfo restData = akdData.getTops().getRest().getBid();
				company.setAgent("Diğerleri");
				company.setNetQuantity(restData.getNetQuantity());
				company.setNetPercent(restData.getNetPercent());
				company.setCost(0);
			}

			// Filling stops at the first exception thrown, for example by the member lookup, and
			// the view is returned with the fields set so far.
			try {
				view.findViewById(R.id.colorIV).setBackgroundColor(pieColors[position]);
				((TextView) view.findViewById(R.id.companyTV)).setText(SessionManager.getInstance().getMember(company.getAgent()).getShortName());
				((TextView) view.findViewById(R.id.netLotTV)).setText(integerFormat.format(company.getNetQuantity()));
				((TextView) view.findViewById(R.id.costTV)).setText((showCost) ? costFormat.format(company.getCost()) : percentFormat.format(company.getNetPercent()));
			} catch (Exception e) {
			}
			return view;
		}

		@Override
		public int getCount() {
			return akdData.getTops().getBid().size() + 1;
		}
	}

	/**
	 * Mirrors BuyingAdapter for the ask side: top ask agents, then the ask part of the rest group,
	 * with the same colour-by-position rule.
	 */
	private class SellingAdapter extends BaseAdapter {
		@Override
		public AgentInfo getItem(int i) {
			return (AgentInfo) akdData.getTops().getAsk().get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_chart_compony_dist, null);
			}

			AgentInfo company;
			if (position < getCount() - 1) {
				company = getItem(position);
			} else {
				company = new AgentInfo();
				RestAgentInfo restData = akdData.getTops().getRest().getAsk();
				company.setAgent("Diğerleri");
				company.setNetQuantity(restData.getNetQuantity());
				company.setNetPercent(restData.getNetPercent());
				company.setCost(0);
			}

			try {
				view.findViewById(R.id.colorIV).setBackgroundColor(pieColors[position]);
				((TextView) view.findViewById(R.id.companyTV)).setText(SessionManager.getInstance().getMember(company.getAgent()).getShortName());
				((TextView) view.findViewById(R.id.netLotTV)).setText(integerFormat.format(company.getNetQuantity()));
				((TextView) view.findViewById(R.id.costTV)).setText((showCost) ? costFormat.format(company.getCost()) : percentFormat.format(company.getNetPercent()));
			} catch (Exception e) {
			}
			return view;
		}

		@Override
		public int getCount() {
			// One more than the top ask agents, for the trailing rest row.
			return akdData.getTops().getAsk().size() + 1;
		}
	}
}
