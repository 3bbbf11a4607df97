/*
 * Round-trips each Helium protocol message through protobuf. A message is built, turned into bytes
 * or a ByteString, parsed back with parseFrom, and each field is compared. Nested messages such as
 * EncryptedMessage travel as a Message payload. The second test feeds Message.parseFrom bytes that
 * lack required fields and expects it to refuse them.
 */
package com.urbanairship.push.protocol;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;

import org.junit.Test;

/** Job 1: each Helium message serialises and parses back. */
public class ProtocolTest {
    /**
     * Builds a PushItem with the given airship key and the fixed push key pk, so lists can be told
     * apart by airship key.
     */
    private static PushItem item(String airshipKey) {
        return PushItem.newBuilder().setAirshipKey(airshipKey).setPushKey("pk").build();
    }

    @Test
    public void messagesRoundTrip() throws Exception {
        EncryptedMessage reply = EncryptedMessage.parseFrom(EncryptedMessage.newBuilder().setName("device")
                .setData(ByteString.copyFromUtf8("sealed")).build().toByteString());
        assertEquals("device", reply.getName());
        assertEquals("sealed", reply.getData().toStringUtf8());

        // The encrypted message rides inside a Message as raw payload bytes. Equal ByteStrings
        // show the payload survives unchanged.
        Message message = Message.parseFrom(Message.newBuilder().setType(MessageType.PUSH_NOTIFICATION)
                .setPayload(reply.toByteString()).setTag("t").build().toByteArray());
        assertEquals(MessageType.PUSH_NOTIFICATION, message.getType());
        assertEquals(reply.toByteString(), message.getPayload());
        assertEquals("t", message.getTag());

        // Valid and invalid items go into separate repeated fields, so each one is read back from
        // its own list.
        Batch batch = Batch.parseFrom(Batch.newBuilder().addValidItem(item("good")).addInvalidItem(item("bad"))
                .build().toByteString());
        assertEquals("good", ((PushItem) batch.getValidItems().get(0)).getAirshipKey());
        assertEquals("pk", ((PushItem) batch.getValidItems().get(0)).getPushKey());
        assertEquals("bad", ((PushItem) batch.getInvalidItems().get(0)).getAirshipKey());

        // This test uses both serialisation forms: toByteArray here and for Message, and
        // toByteString for the other messages.
        RegisterMessage register = RegisterMessage.parseFrom(RegisterMessage.newBuilder().setDeviceId("id")
                .setDeviceType(DeviceType.ANDROID).setOsVersion("15").setLibraryVersion("3.0.7")
                .setDeviceSecret("secret").addAllTags(Arrays.asList(item("app"))).build().toByteArray());
        assertEquals("id", register.getDeviceId());
        assertEquals(DeviceType.ANDROID, register.getDeviceType());
        assertEquals("15", register.getOsVersion());
        assertEquals("3.0.7", register.getLibraryVersion());
        assertEquals("secret", register.getDeviceSecret());
        assertEquals("app", ((PushItem) register.getTagsList().get(0)).getAirshipKey());

        PushNotification push = PushNotification.parseFrom(PushNotification.newBuilder().setAppId("app")
                .setMessageId("m1").setAlert("alert").setPayload("payload")
                .addItem(KeyValue.newBuilder().setKey("a").setValue("1").build())
                .addItem(KeyValue.newBuilder().setKey("b").setValue("2").build()).build().toByteString());
        // Joining the four strings checks them all in one assertion. The items list keeps
        // insertion order, so index 1 is the b entry.
        assertEquals("app m1 alert payload", push.getAppId() + " " + push.getMessageId() + " " + push.getAlert()
                + " " + push.getPayload());
        assertEquals(2, push.getItemsCount());
        KeyValue second = (KeyValue) push.getItemsList().get(1);
        assertEquals("b=2", second.getKey() + "=" + second.getValue());
    }

    /**
     * The test passes only if parseFrom throws, so no Message is ever built from bytes that lack a
     * required field.
     */
    @Test(expected = InvalidProtocolBufferException.class)
    public void messageWithoutRequiredFieldsIsRefused() throws Exception {
        Message.parseFrom(new byte[] { 0x08, 0x02 }); // a type but no payload
    }
}
