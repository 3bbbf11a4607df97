package com.urbanairship.push.helium;

import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.urbanairship.UAirship;
import com.urbanairship.UALog;
import com.urbanairship.util.Codec;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;
import com.urbanairship.push.protocol.Batch;
import com.urbanairship.push.protocol.DeviceType;
import com.urbanairship.push.protocol.Message;
import com.urbanairship.push.protocol.MessageType;
import com.urbanairship.push.protocol.PushItem;
import com.urbanairship.push.protocol.PushNotification;
import com.urbanairship.push.protocol.RegisterMessage;
import com.urbanairship.push.protocol.EncryptedMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeliumClient {

    private CodedInputStream input;
    private OutputStream output;
    private HashMap sentMessages;
    private PushPreferences preferences = PushManager.shared().getPreferences();
    private PushSession session;

    public HeliumClient(Socket socket, PushSession session) throws IOException {
        this.session = session;
        this.input = CodedInputStream.newInstance(socket.getInputStream());
        this.output = socket.getOutputStream();

        sentMessages = new HashMap();
    }

    /**
     * Helper method to process a push notification.
     * @param push The push notification from the server
     */
    private void handlePush(PushNotification push) {
        String appId = push.getAppId();
        String messageId = push.getMessageId();
        UALog.debug("Got app id: " + appId);

        if (isAlreadySent(appId, messageId)) {
            UALog.verbose("Message " + messageId + " already sent. Discarding.");
        } else {
            UALog.verbose("Message " + messageId + " received.");
            markSent(appId, messageId);

            // Check to see if app still wants notifications
            if (!preferences.isPushEnabled()) {
                UALog.warn(String
                        .format("Got push notification, but Push is disabled"));
                return;
            }

            EmbeddedPush.deliverPush(push);
        }
    }

    /**
     * Sends a request to the Helium servers.
     *
     * @param type
     *            The message type.
     * @param body
     *            The request body in protobuf.
     */
    private void sendRequest(MessageType type, ByteString body) throws IOException {
        Message message = Message.newBuilder()
                .setPayload(body)
                .setType(type)
                .build();

        short length = (short) message.getSerializedSize();
        UALog.debug("HeliumClient.sendRequest() - Protobuf Request Size: " + length);

        ByteArrayOutputStream stream = new ByteArrayOutputStream(length + 2);
        stream.write((length >> 8) & 0xFF);
        stream.write((length & 0xFF));
        message.writeTo(stream);

        output.write(stream.toByteArray());
        output.flush();
    }

    /**
     * Handles a register response from the Helium servers.
     *
     * @param response
     *            The response
     * @throws PackageMismatchException
     *             If the app's package name does not
     *             match the package name on the Helium
     *             servers.
     */
    private void handleRegisterResponse(Batch response) throws PackageMismatchException {
        UALog.info("Registration response received!");
        List valid = response.getValidItems();
        List invalid = response.getInvalidItems();

        String str = "";
        for (Object aValid : valid) {
            PushItem item = (PushItem) aValid;
            str += item.getAirshipKey() + " ";
        }

        String str2 = "";
        for (Object anInvalid : invalid) {
            PushItem item = (PushItem) anInvalid;
            str2 += item.getAirshipKey() + " ";
        }

        UALog.debug("Valid: " + str);
        UALog.debug("Invalid: " + str2);

        if (valid.size() > 0) {
            EmbeddedPush.setValid(true);
        } else {
            if (invalid.size() > 0) {
                throw new PackageMismatchException(this,
                        "Package name on server does not match the application package name.");
            }
        }

        session.onRegistered();

    }

    /**
     * Checks to see if the given msg was already sent to the application.
     *
     * @param appKey
     *            An application's key
     * @param msgId
     *            A msg ID
     * @return <code>true</code> if a msg with given id has been sent. Otherwise
     *         <code>false</code>
     */
    private boolean isAlreadySent(String appKey, String msgId) {
        return sentMessages.containsKey(appKey)
                && sentMessages.get(appKey).equals(msgId);
    }

    /**
     * Marks a msg as sent to an application so that duplicates can be ignored.
     *
     * @param appKey
     *            An application's key
     * @param msgId
     *            A msg ID
     */
    private void markSent(String appKey, String msgId) {
        sentMessages.put(appKey, msgId);
    }

    /**
     * Helper method to build a list of tags for the register request
     *
     * @param airshipKey
     *            The airship key
     * @param pushKey
     *            The push key
     * @return a list of tags
     */
    private static ArrayList buildTags(String airshipKey, String pushKey) {
        ArrayList tags = new ArrayList();
        tags.add(PushItem.newBuilder()
                .setAirshipKey(airshipKey)
                .setPushKey(pushKey)
                .build());
        return tags;
    }

    /**
     * Reads a response from the Helium server. This method will block until it
     * reads the next response or its read times out.
     *
     * @throws MissingKeyException
     *             If no session key is available to decrypt the response
     */
    protected void readResponse() throws ProtocolException, MissingKeyException,
            IOException {
        int length = ByteBuffer.wrap(input.readRawBytes(2)).getShort() & 0xFFFF;
        UALog.debug("HeliumClient.readResponse() - Protobuf Response Size: " + length);

        if (length == 0) {
            UALog.debug(
                    "HeliumClient.readResponse() - Keepalive Read");
            return;
        }

        if (session.getKey() == null) {
            throw new MissingKeyException(this,
                    "HeliumClient.readResponse() - No Key");
        }

        byte[] encodedEncryptedBody = input.readRawBytes(length);
        byte[] encryptedBody = Codec.decode(encodedEncryptedBody);

        KeyCipher cipher = new KeyCipher(session.getKey());
        byte[] decryptedBody = cipher.decrypt(encryptedBody);

        Message msg = Message.parseFrom(decryptedBody);
        UALog.debug("response read");

        if (msg.getType() == MessageType.REGISTER) {
            Batch batch = Batch.parseFrom(msg.getPayload());
            handleRegisterResponse(batch);
        } else if (msg.getType() == MessageType.PUSH_NOTIFICATION) {
            PushNotification notification = PushNotification
                    .parseFrom(msg.getPayload());
            handlePush(notification);
        } else {
            UALog.error(
                    "HeliumClient.readResponse() - Recevied an unknown Helium method type.");
        }
    }

    /**
     * Sends a register request to the Helium servers.
     *
     * @throws IOException
     *             If there is a problem with the connection
     */
    protected void register() throws ProtocolException, IOException {
        String pushKey = UAirship.shared().getConfig().getPushKey();

        RegisterMessage message = RegisterMessage
                .newBuilder()
                .setDeviceId(preferences.getDeviceId())
                .setDeviceType(DeviceType.ANDROID)
                .setOsVersion(Build.VERSION.RELEASE)
                .setLibraryVersion("3.0.7")
	            .setDeviceSecret(preferences.getDeviceSecret())
	            .addAllTags(buildTags(UAirship.getPackageName(), pushKey))
                .build();

        byte[] encryptedBytes = new KeyCipher(session.getKey()).encrypt(message.toByteArray());
        byte[] encodedBytes = Codec.encode(encryptedBytes);
        ByteString body = ByteString.copyFrom(encodedBytes);
        EncryptedMessage envelope = EncryptedMessage.newBuilder()
                .setName(preferences.getDeviceId())
                .setData(body)
                .build();

        sendRequest(MessageType.REGISTER, envelope.toByteString());
    }
}
