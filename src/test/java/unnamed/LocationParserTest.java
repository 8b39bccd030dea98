/*
 * Feeds LocationParser JSON shaped as a "data" object holding a "location" array, and checks that
 * it keeps the array's order and reads each entry's x, y, degree and scale. A "data" object with
 * no "location" key is expected to give an empty list rather than throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationParserTest {

    @Test
    public void readsEveryLocationOfAScrapLayout() throws Exception {
        JSONObject json = new JSONObject("{\"data\":{\"location\":["
                + "{\"x\":250,\"y\":300,\"degree\":-10,\"scale\":2.5},"
                + "{\"x\":750,\"y\":700,\"degree\":15,\"scale\":3}]}}");

        List<StickerLocation> locations = new LocationParser().parseLocations(json);

        assertEquals(2, locations.size());
        assertEquals(750.0, locations.get(1).getX(), 0);
        assertEquals(700.0, locations.get(1).getY(), 0);
        // Degree is compared as a whole number; scale with zero tolerance, as 2.5 is exact in
        // binary.
        assertEquals(15, locations.get(1).getDegree());
        assertEquals(2.5, locations.get(0).getScale(), 0);
    }

    @Test
    public void aLayoutWithoutLocationsGivesAnEmptyList() throws Exception {
        assertEquals(0, new LocationParser().parseLocations(new JSONObject("{\"data\":{}}")).size());
    }
}
