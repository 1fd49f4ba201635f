package source;

import sources.Source;

/**
 * The source of the entries ShareBrowser lists: the open share folder.
 */
public class SmbSource extends Source {

    public SmbSource(String hostName, String hostIP, String path, String user, String password) {
        super(hostName, hostIP, path, user, password);
    }
}
