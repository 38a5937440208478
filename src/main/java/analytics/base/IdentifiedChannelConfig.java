/*
 * Adds a fixed key and numeric id to the base channel config; subclasses still build the name.
 */
package analytics.base;

import android.content.Context;

public abstract class IdentifiedChannelConfig extends ChannelConfigBase {
    public String tag = "ChannelConfig";
    public Context context;

    public final String key;

    public final int id;


    public IdentifiedChannelConfig(Context context,String key, int id) {
        super(context);
        this.context = context;
        this.key = key;
        this.id = id;
    }
}
