/*
 * Passes each reply message's obj, along with the listener's activity, service code and search
 * post, to onSearchResult on the creating thread's looper; exceptions are printed and dropped.
 */
package app.util2;

import android.os.Handler;
import android.os.Message;

class SearchResultHandler extends Handler{
  final SearchButtonListener listener;
  SearchResultHandler(SearchButtonListener listener){
    super();
    this.listener=listener;
  }
  @Override
  public void handleMessage(Message msg){

    try{

      listener.searchDialog.onSearchResult(listener.activity, msg.obj, listener.serviceCode, listener.searchList);
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }
}
