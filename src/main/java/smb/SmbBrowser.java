package smb;

import java.net.UnknownHostException;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.NetbiosAddress;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.SingletonContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import smbnames.SmbShareEntry;

/**
 * The app's SMB client: one jcifs-ng context built from the app's jcifs settings, with guest and
 * credential contexts derived from it and its NetBIOS name service.
 */
public class SmbBrowser {

    private static SmbBrowser instance;

    private final CIFSContext context;

    private SmbBrowser(CIFSContext context) {
        this.context = context;
    }

    /**
     * Builds the shared context from jcifs properties; later getInstance calls use it.
     */
    public static void configure(Properties props) throws CIFSException {
        instance = new SmbBrowser(new BaseContext(new PropertyConfiguration(props)));
    }

    /**
     * Before configure has run, jcifs' default context (system properties) is used.
     */
    public static synchronized SmbBrowser getInstance() {
        if (instance == null) {
            instance = new SmbBrowser(SingletonContext.getInstance());
        }
        return instance;
    }

    public CIFSContext getContext() {
        return context;
    }

    public CIFSContext guestContext() {
        return context.withGuestCrendentials();
    }

    public CIFSContext credentialsContext(NtlmPasswordAuthenticator auth) {
        return context.withCredentials(auth);
    }

    public NameService getNameService() {
        return new NameService();
    }

    public class NameService {
        /**
         * NetBIOS node status query: every name the host at this address has registered.
         */
        public SmbShareEntry[] lookupAllByAddress(String address) throws UnknownHostException {
            NetbiosAddress[] names = context.getNameServiceClient().getNbtAllByAddress(address);
            SmbShareEntry[] entries = new SmbShareEntry[names.length];
            for (int i = 0; i < names.length; i++) {
                entries[i] = new SmbShareEntry(names[i]);
            }
            return entries;
        }
    }
}
