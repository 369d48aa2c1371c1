/*
 * Gson type token for List<? extends Channel>, the wildcard form of the channel list type,
 * captured for deserialization.
 */
package app.ui;

import com.dorridex.tv.Channel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ChannelListWildcardToken extends TypeToken<List<? extends Channel>> {}
