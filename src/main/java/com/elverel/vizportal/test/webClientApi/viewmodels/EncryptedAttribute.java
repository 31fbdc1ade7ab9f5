/*
 * Pairs an encrypted text with a key id and compares instances by value.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.Objects;

public class EncryptedAttribute {
    /**
     * Both fields are final and start as null, so no Java code in this class or elsewhere can
     * assign them another value.
     */
    public final String encryptedText = null;
    public final Integer assetKeyId = null;

    @Override
    public boolean equals( final Object other ) {
        if( !( other instanceof EncryptedAttribute )) {
            return false;
        }
        EncryptedAttribute o = ( EncryptedAttribute )other;
        // Objects.equals is null-safe, so two instances with both fields null are equal; the
        // instanceof check returns false for null.
        return Objects.equals( this.encryptedText, o.encryptedText ) &&
               Objects.equals( this.assetKeyId, o.assetKeyId );
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects hash alike.
        return Objects.hash( assetKeyId, encryptedText );
    }
}
