/*
 * Maps a ScanReport from JSON, including its nested measures list, checks the fields, and maps it
 * back to JSON to compare with the source. A value of the wrong JSON type must raise
 * InvalidMappingException.
 */
package in.ubee.models.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import in.ubee.api.private_.ScanMeasure;
import in.ubee.models.ScanReport;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMapperTest {

    private static final String REPORT = "{\"app_id\":\"words\",\"lat\":-23.5,\"lng\":-46.625,\"accuracy\":12.5,"
            + "\"in_ts\":100,\"out_ts\":200,\"os_type\":\"android\","
            + "\"measures\":[{\"access_point_id\":\"aa:bb:cc:dd:ee:ff\",\"signal\":-61}]}";

    @Test
    public void mapsAModelFromJsonAndBack() throws Exception {
        ScanReport report = new ScanReport();
        report.parseFromJSON(REPORT);

        assertEquals("words", report.getAppId());
        // A delta of 0 works because -23.5 and 12.5 are exact in binary floating point.
        assertEquals(-23.5, report.getLat(), 0);
        assertEquals(12.5f, report.getAccuracy(), 0);
        assertEquals(200, report.getOutTs());
        ScanMeasure measure = report.getMeasures().get(0);
        assertEquals("aa:bb:cc:dd:ee:ff", measure.getAccessPointId());
        assertEquals(-61, measure.getSignal());

        JSONObject json = report.parseToJSON();
        // Copying only the named keys ignores any extra key the mapper writes. The names follow
        // REPORT's order, so both strings list their keys alike.
        assertEquals(new JSONObject(REPORT).toString(), new JSONObject(json, new String[] {"app_id", "lat", "lng",
                "accuracy", "in_ts", "out_ts", "os_type", "measures"}).toString());
        assertEquals(-61, json.getJSONArray("measures").getJSONObject(0).getInt("signal"));
    }

    @Test
    public void refusesAValueOfTheWrongType() {
        try {
            // A string where lat expects a number is refused.
            new ScanReport().parseFromJSON("{\"lat\":\"north\"}");
            fail();
        } catch (InvalidMappingException expected) {
        }
        try {
            // An object where measures expects an array is refused.
            new ScanReport().parseFromJSON("{\"measures\":{\"signal\":1}}");
            fail();
        } catch (InvalidMappingException expected) {
        }
    }
}
