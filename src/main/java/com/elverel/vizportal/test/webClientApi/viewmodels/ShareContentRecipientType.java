/*
 * Enumerates share recipient kinds, each with a numeric value and a name, and offers lookup from a
 * string via a static map built once when the class loads.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import java.util.HashMap;
import java.util.Map;

public enum ShareContentRecipientType
{
    USER(0, "USER"),
    GROUP(1, "GROUP");

    private int m_recipientTypeValue = 0;
    private String m_recipientTypeName = null;
    /**
     * Keyed by toString(), which this enum does not override, so the keys are the constant names
     * "USER" and "GROUP".
     */
    private static final Map<String, ShareContentRecipientType> STRING_TO_ENUM = new HashMap<String, ShareContentRecipientType>();
    /**
     * Runs after the constants are built, because enum constants are initialized before the rest
     * of the static members, so values() is complete here.
     */
    static
    {
        for (ShareContentRecipientType recipientType : ShareContentRecipientType.values())
        {
            STRING_TO_ENUM.put(recipientType.toString(), recipientType);
        }
    }

    ShareContentRecipientType (int recipientTypeValue, String recipientTypeName)
    {
        this.m_recipientTypeValue = recipientTypeValue;
        this.m_recipientTypeName = recipientTypeName;
    }

    public int getValue()
    {
        return this.m_recipientTypeValue;
    }

    /**
     * The lookup is exact and case-sensitive: "GROUP" returns GROUP, while "group" or an unknown
     * name returns null.
     */
    public static ShareContentRecipientType getShareContentRecipientType(String name)
    {
        return ShareContentRecipientType.STRING_TO_ENUM.get(name);
    }
}
