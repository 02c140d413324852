/*
 * Receives Firebase Cloud Messaging callbacks: each incoming message is parsed by MessageNotifier
 * into a PushMessage and passed to GameSdk, and each new registration token is handed to GameSdk
 * too. Sent-message callbacks are only logged.
 */
package com.sf.sdk.internal.firebase;

import log.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import entity.PushMessage;

import app.GameSdk;

import app.notification.MessageNotifier;

public class SFFirebaseMessagingService extends FirebaseMessagingService {
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    Logger.debug("SFSDK", "The message " + remoteMessage.getMessageId() + " received successfully.");
    PushMessage message = MessageNotifier.parseMessage(getApplication(), remoteMessage);
    GameSdk.getInstance().dispatchMessage(message);
  }

  @Override
  public void onMessageSent(String messageId) {
    super.onMessageSent(messageId);
    Logger.debug("SFSDK", "The message " + messageId + " sent successfully.");
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    Logger.debug("SFSDK", "The firebase token is generated: " + token);
    GameSdk.getInstance().setFirebaseToken(token);
  }
}
