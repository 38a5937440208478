/*
 * Holds a Context for subclasses; getName returns whatever the subclass's buildName computes, on
 * each call.
 */
package analytics.base;

import android.content.Context;

public abstract class ChannelConfigBase {
    public String name = "BaseChannelConfig";

    public final Context context;

    public ChannelConfigBase(Context context){
        this.context = context;
    }

    public final String getName(){
        return buildName();
    }

    public abstract String buildName();
}
