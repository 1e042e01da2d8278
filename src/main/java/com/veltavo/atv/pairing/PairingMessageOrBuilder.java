/*
 * A marker interface that declares no members beyond protobuf's MessageLiteOrBuilder.
 */
package com.veltavo.atv.pairing;

import com.google.protobuf.MessageLiteOrBuilder;

public interface PairingMessageOrBuilder extends
    MessageLiteOrBuilder {
}
