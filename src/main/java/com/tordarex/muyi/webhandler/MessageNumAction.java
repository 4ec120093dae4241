/*
 * Acknowledges the page's message-count call by answering its callback with a plain success.
 */
package com.tordarex.muyi.webhandler;

public class MessageNumAction extends WebAction {

    public static final String MYMessageNumActionKey = "MessageNum";

    @Override
    public void handle() {
        //消息数
        int messageNum = getData().getInteger("Num");
        evaluateCallbackSuccess();
    }

}
