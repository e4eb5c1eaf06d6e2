/*
 * Helpers that resolve a public number by account id and then either open its page or report it to
 * a listener. startPublicNumberDetailActivity fetches the latest record and then launches a screen
 * chosen by the number's concrete type. checkPublicNumberByIntent first reports the record already
 * held by the intent or the local store, then reports the fetched one. Both methods tell
 * BusinessLogic.fetchPublicNumber whether the number already exists locally.
 */
package com.oblerio.yixin.pn;

import android.app.Activity;
import android.content.Intent;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.model.PublicNumberConcreteType;

public class PublicNumberUtils {


  /**
   * Callbacks from checkPublicNumberByIntent, delivered in order: onCached, then either onLoaded
   * or onError.
   */
  public interface PublicNumberListener {

    /**
     * 先回调cached得到当前的缓存信息
     */
    void onCached(PublicNumber number);

    /**
     * 再回调loaded,得到当前的最新信息
     */
    void onLoaded(PublicNumber number);

    /**
     * Reports a failed refresh; onCached has already run by this point.
     */
    void onError(int code, String message);
  }

  /**
   * Nothing opens until the fetch succeeds, and a failure is dropped without feedback.
   */
  public static  void startPublicNumberDetailActivity(final Activity activity, final String accountId) {
      boolean addToDatabase;
      // addToDatabase is true exactly when a local record already exists for this account id.
      if (BusinessLogic.getPublicNumberFromLocal(accountId) != null) {
          addToDatabase = true;
      } else {
          addToDatabase = false;
      }
      BusinessLogic.fetchPublicNumber(accountId, addToDatabase, new
              ResultCallback<PublicNumber>() {

                  @Override
                  public void onSuccess(PublicNumber result) {
                      openPublicNumberPage(result);
                  }

                  @Override
                  public void onFail(int code, String message) {

                  }

                  public void openPublicNumberPage(PublicNumber result) {
                      Intent intent = new Intent();
                      Class<?> targetClass = null;
                      // Any type other than MSG_FIRST goes to the class named by its concrete
                      // type, loaded by reflection, and also carries the addToDatabase flag.
                      // MSG_FIRST always opens PublicNumberDetailActivity.
                      if(result.getConcreteType() != PublicNumberConcreteType.MSG_FIRST.getValue()) {
                          try {
                              intent.putExtra("addToDatabase",addToDatabase);
                              targetClass = Class.forName(result.getPublicNumberConcreteType().getClassName());
                          } catch (ClassNotFoundException e) {
                              e.printStackTrace();
                          }
                      } else {
                          targetClass =PublicNumberDetailActivity.class;
                      }
                      intent.setClass(activity,targetClass);
                      intent.putExtra("publicNumber", result);
                      intent.putExtra("accountId", accountId);
                      // channelId carries the chat session id built for this account.
                      intent.putExtra("channelId",
                          ChatMessageUtils.buildPublicNumberSessionId(activity,accountId));

                      activity.startActivity(intent);

                  }
              });
  }


  /**
   * 根据intent,给定的判断该intent是不是某个公众号,如果是,先通过onCached回调给出的公众号,再获得最新的公众号信息并回调
   */
  public static void checkPublicNumberByIntent(Intent intent, final PublicNumberListener listener) {
    // A null intent produces no callbacks at all.
    if (intent == null) {
      return;
    }

    PublicNumber publicNumber = (PublicNumber)
        intent.getSerializableExtra("publicNumber");
    // The serialized extra takes priority; the local lookup by the accountId extra is only a
    // fallback.
    if (publicNumber == null && intent.hasExtra("accountId")) {
      publicNumber = BusinessLogic
          .getPublicNumberFromLocal(
              intent.getStringExtra("accountId"));
    }
    // If neither source yields a record, no callback runs and no fetch is made.
    if (publicNumber != null) {
      if (listener != null) {
        // Delivered synchronously, before the network request is started.
        listener.onCached(publicNumber);
      }
      // Looked up again by the record's own account id, because a record taken from the intent may
      // not be stored locally.
      boolean addToDatabase = (BusinessLogic.getPublicNumberFromLocal(publicNumber.getAccountId()
      ) != null);
      BusinessLogic.fetchPublicNumber(publicNumber.getAccountId(), addToDatabase, new
          ResultCallback<PublicNumber>() {
        @Override
        public void onSuccess(PublicNumber result) {
          notifyLoaded(result);
        }

        private void notifyLoaded(PublicNumber result) {
          if (listener != null) {
            listener.onLoaded(result);
          }
        }

        @Override
        public void onFail(int code, String message) {
          // A null listener turns both outcomes into no-ops, but the fetch still runs.
          if (listener != null) {
            listener.onError(code, message);
          }
        }
      });
    }
  }
}
