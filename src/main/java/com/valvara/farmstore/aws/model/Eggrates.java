package com.valvara.farmstore.aws.model;

import java.util.ArrayList;

/**
 * The rates the backend answers with, one item per city (or per day for a city's history).
 */
public class Eggrates extends ArrayList<EggratesItem> {
}
