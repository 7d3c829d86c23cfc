package com.taltazo.myorganizer;

import static org.junit.Assert.assertEquals;

import com.taltazo.myorganizer.data.Data;
import com.taltazo.myorganizer.model.CollectionModel;

import org.junit.Test;

import java.util.Arrays;

public class HomeGridTest extends OrganizerTestBase {

    @Test
    public void homeGridShowsCollectionsThenAppsByLabel() {
        install("com.example.zebra", "Zebra", false);
        install("com.example.clock", "Clock", true);
        start();

        assertEquals(Arrays.asList("System", "Games", "Tools", "Zebra"), labels());
        CollectionModel tools = Data.getMyCollections().findCollection("Tools", null);
        assertEquals(Arrays.asList(mActivity.getPackageName()), tools.getAppList());
    }
}
