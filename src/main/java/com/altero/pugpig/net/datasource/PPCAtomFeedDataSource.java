package com.altero.pugpig.net.datasource;

import com.altero.pugpig.datasource.AtomFeedDataSource;

/**
 * The data source of an "application/atom+xml" document.
 */
public class PPCAtomFeedDataSource extends AtomFeedDataSource {
}
