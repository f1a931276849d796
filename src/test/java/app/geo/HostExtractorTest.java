package app.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HostExtractorTest {
    @Test
    public void logsOnlyTheLowercasedHostOfTheFirstLink() {
        assertEquals("maps.app.goo.gl", HostExtractor.extractHost("see https://Maps.App.Goo.gl:443/abc?x=1 now"));
        assertEquals("-", HostExtractor.extractHost("no link here"));
        assertEquals("-", HostExtractor.extractHost(null));
    }
}
