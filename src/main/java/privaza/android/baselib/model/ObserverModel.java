package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * An action an integration runs on an event ("on"), e.g. on load.
 */
public class ObserverModel implements Serializable {
    public String on;
    public String action;
    public boolean enabled;
}
