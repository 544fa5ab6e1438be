/*
 * Enum singleton that holds two news lists, the full list and search results, filled by REST
 * paging and topped up live over MQTT. A non-null searchWord means search mode, and getNewsList
 * returns that mode's list. init, search, clearSearchWord and setCategoryList rebuild the query
 * and reload; init must run first because it creates newsQueryBuilder. requestNews unsubscribes,
 * empties the current mode's list, fetches a query id and then its first page, and resubscribes.
 * Callbacks check that the mode has not changed before touching the lists.
 */
package com.belmenex.dumrul.mqtt;

import app.protocol.message.model.NewsMessage;

import com.google.protobuf.MessageLite;
import com.belmenex.dumrul.MtxLogger;
import com.belmenex.dumrul.eventbus.RefreshNewsListEvent;
import com.belmenex.dumrul.mqtt.listener.MtxStreamListener;
import com.belmenex.dumrul.mqtt.request.SubscriptionRequest;
import com.belmenex.dumrul.mqtt.response.RequestType;
import com.belmenex.dumrul.rest.RestManager;
import com.belmenex.dumrul.rest.listener.ResponseListener;
import com.belmenex.dumrul.rest.model.News;
import com.belmenex.dumrul.rest.model.NewsLanguage;
import com.belmenex.dumrul.rest.request.NewsQuery;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public enum NewsManager {
  INSTANCE;

  /**
   * Number of items asked for per page request.
   */
  private static final int PAGE_SIZE = 20;

  private List<News> newsList;
  private List<News> searchedNewsList;

  private RestManager restManager;
  private SubscriptionRequest subscriptionRequest;
  private NewsQuery newsQuery;
  private NewsQuery.Builder newsQueryBuilder;
  private String language;
  private String searchWord;
  private String allListQueryId;
  private String searchedListQueryId;
  private int searchedListPageNo = 0;
  private int allListPageNo = 0;
  private List<String> categoryList;

  NewsManager() {
    this.newsList = new ArrayList<>();
    this.searchedNewsList = new ArrayList<>();
    this.restManager = new RestManager();
    NewsListener newsListener = new NewsListener();
    subscriptionRequest = new SubscriptionRequest(RequestType.MXNEWS, newsListener);
  }

  /**
   * True if any of the message's categories is in categoryList; the caller ensures categoryList is
   * not null.
   */
  private boolean hasCategory(NewsMessage news) {
    for (String category : news.getCategoryList()) {
      if (categoryList.contains(category)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Query ids go back to "-1" and both lists are emptied; page numbers are left for requestNews to
   * reset.
   */
  private void resetResults() {
    this.allListQueryId = this.searchedListQueryId = "-1";
    newsList.clear();
    searchedNewsList.clear();
  }

  public void cancelRequest() {
    restManager.cancelAllCalls();
  }

  /**
   * Leaves search mode. If the full list is still loaded, provideNewsList only refreshes and
   * resubscribes; otherwise it reloads.
   */
  public void clearSearchWord() {
    searchWord = null;
    newsQueryBuilder = newsQueryBuilder.content(null);
    newsQuery = newsQueryBuilder.build();
    provideNewsList();
  }

  public void connectionClosed() {
    resetResults();
  }

  public List<News> getNewsList() {
    return isInSearchMode() ? searchedNewsList : newsList;
  }

  public void init(String language) {
    this.language = language;
    this.searchWord = null;
    resetResults();
    newsQueryBuilder = new NewsQuery.Builder();
    newsQuery = newsQueryBuilder.build();
    requestNews();
  }

  public boolean isInSearchMode() {
    return searchWord != null;
  }

  /**
   * The page number is advanced before the request; onFail steps it back.
   */
  public void previousNews() {
    if (isInSearchMode()) {
      searchedListPageNo++;
    } else {
      allListPageNo++;
    }
    requestNewsForPaging();
  }

  /**
   * An empty list for the current mode counts as not loaded and triggers a full reload.
   */
  public void provideNewsList() {
    if (getNewsList().isEmpty()) {
      requestNews();
    } else {
      EventBus.getDefault().post(new RefreshNewsListEvent());
      subscribe();
    }
  }

  public void requestNews() {
    unsubscribe();
    if (isInSearchMode()) {
      searchedListPageNo = 0;
      searchedNewsList.clear();
    } else {
      allListPageNo = 0;
      newsList.clear();
    }

    // "TR" selects Turkish; any other value, including null, selects English.
    NewsLanguage newsLanguage = "TR".equals(language) ? NewsLanguage.TURKISH : NewsLanguage.ENGLISH;
    // Captured so the callback can tell whether the user switched mode while the request was in
    // flight.
    final boolean searchMode = isInSearchMode();
    restManager.requestNews(new ResponseListener<String>() {

      @Override
      public void onFail(String errorMessage, Throwable t) {
        MtxLogger.log(this.getClass().getSimpleName(), errorMessage, t);
        // requestNews unsubscribed first, so a failure must resubscribe or live news stops.
        subscribe();
      }

      @Override
      public void onSuccess(String result) {
        // An id for a mode that was left meanwhile is dropped; the new mode keeps its loaded list
        // or has started its own request.
        if (searchMode != isInSearchMode()) {
          subscribe();
          return;
        }
        if (searchMode) {
          searchedListQueryId = result;
        } else {
          allListQueryId = result;
        }
        requestNewsForPaging();
        subscribe();
      }
    }, newsLanguage, newsQuery);
  }

  /**
   * Uses the current mode's query id and page, and the results are appended to that mode's list.
   */
  public void requestNewsForPaging() {
    String queryId;
    int page;
    if (isInSearchMode()) {
      queryId = searchedListQueryId;
      page = searchedListPageNo;
    } else {
      queryId = allListQueryId;
      page = allListPageNo;
    }
    final boolean searchMode = isInSearchMode();
    restManager.requestNews(new ResponseListener<List<News>>() {
      @Override
      public void onFail(String errorMessage, Throwable t) {
        // Example: a failed request for page 2 sets the page back to 1, so the next previousNews
        // retries page 2. A failed first page clears the list.
        if (page > 0) {
          if (searchMode) {
            searchedListPageNo--;
          } else {
            allListPageNo--;
          }
        } else if (searchMode) {
          searchedNewsList.clear();
        } else {
          newsList.clear();
        }
        EventBus.getDefault().post(new RefreshNewsListEvent());
      }

      @Override
      public void onSuccess(List<News> result) {
        if (searchMode != isInSearchMode()) {
          return;
        }
        if (isInSearchMode()) {
          searchedNewsList.addAll(result);
        } else {
          newsList.addAll(result);
        }
        EventBus.getDefault().post(new RefreshNewsListEvent());
      }
    }, "true", page, PAGE_SIZE, queryId);
  }

  public void search(String searchWord) {
    // Words shorter than 2 characters become null, which leaves search mode; e.g. "a" leaves it
    // and "ab" searches.
    if (searchWord != null && (searchWord.isEmpty() || searchWord.length() < 2)) {
      searchWord = null;
    }
    this.searchWord = searchWord;
    newsQueryBuilder = newsQueryBuilder.content(searchWord);
    newsQuery = newsQueryBuilder.build();
    requestNews();
  }

  public void setCategoryList(List<String> categoryList) {
    // Null becomes an empty list, which the listener treats as no category filter.
    if (categoryList == null) {
      categoryList = new ArrayList<>();
    }
    this.categoryList = categoryList;

    newsQueryBuilder = newsQueryBuilder.clearCategories();
    for (String category : categoryList) {
      newsQueryBuilder = newsQueryBuilder.addCategory(category);
    }
    newsQuery = newsQueryBuilder.build();
    requestNews();
  }

  public void subscribe() {
    // Goes through sendRequest, which also opens the messenger connection if it is not active.
    MtxMqttConnectionManager.INSTANCE.sendRequest(subscriptionRequest);
  }

  public void unsubscribe() {
    MtxMqttConnectionManager.INSTANCE.unsubscribe(subscriptionRequest);
  }

  private class NewsListener implements MtxStreamListener {

    @Override
    public void onMessageArrived(String topic, boolean retained, MessageLite lite) {
      if (lite instanceof NewsMessage) {
        NewsMessage newsMessage = (NewsMessage) lite;
        if (categoryList == null || categoryList.isEmpty() || hasCategory(newsMessage)) {
          News news = new News();
          news.setHeadline(newsMessage.getHeadline());
          news.setTimestamp(newsMessage.getTimestamp());
          news.setCategory(newsMessage.getCategoryList());
          news.setContent(newsMessage.getContent());
          news.setLanguage(newsMessage.getLanguage());
          news.setTimestamp(newsMessage.getTimestamp());
          news.setDailyNewsNo(newsMessage.getDailyNewsNo());
          news.setFlash(newsMessage.getFlash());
          news.setId(newsMessage.getId());

          // Live news is prepended only to a loaded full list; an empty list stays empty so
          // provideNewsList still reloads it.
          if (!newsList.isEmpty()) {
            newsList.add(0, news);
          }
          // In search mode no refresh is posted, because live news never changes the search
          // results.
          if (searchWord == null) {
            EventBus.getDefault().post(new RefreshNewsListEvent());
          }
        }
      }
    }
  }

}
