package com.cyvato.novelreader.Utils.Reader.db;

import org.litepal.crud.DataSupport;

/**
 * 书的目录条目
 */
public class BookCatalogue extends DataSupport {
}
