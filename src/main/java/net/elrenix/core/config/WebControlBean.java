/*
 * A plain holder that Gson fills from each element of the control.json array; WebPageFragment
 * checks host against each loaded page's URL and builds a script from removes and script.
 */
package net.elrenix.core.config;

/**
 * One entry of a page's control.json: for pages of this host, the CSS selectors to remove and the
 * script to run.
 */
public class WebControlBean {
    private String host;
    private String removes;
    private String script;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getRemoves() { return removes; }
    public void setRemoves(String removes) { this.removes = removes; }
    public String getScript() { return script; }
    public void setScript(String script) { this.script = script; }
}
