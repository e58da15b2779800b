/*
 * Fixed table of regions, each with a display name and a list of city names. getState and toString
 * both return the display name. StateEggRatesActivity uses getCities().contains to pick the region
 * for each rate item and uses getState as that region's group key.
 */
package com.valvara.farmstore;

import java.util.Arrays;
import java.util.List;

public enum EggStates{
    /**
     * Cities are matched with String.equals, so spelling, case and suffixes all count: "cochin"
     * matches only in lowercase, and "Kolkata (CC)" is a different city from "Kolkata (WB)". The
     * Arrays.asList lists are fixed-size, so add or remove calls on them throw.
     */
    ANDHRA_PRADESH("Andhra Pradesh", Arrays.asList("Chittoor", "Godavari", "Vijayawada", "Vizag", "Kurnool", "Guntur", "Ongole", "Nellore", "Anantapur")),
    TAMIL_BADU("Tamilnadu", Arrays.asList("Chennai", "Krishnagiri General", "Vellore General", "Namakkal")),
    KARNATAKA("Karnataka", Arrays.asList("Banglore VHL", "Belgaum General", "Chitradurga General", "Hasan General", "Mysore General", "Hubli VHL")),
    MAHARASTRA("Maharastra", Arrays.asList("Mumbai VHL", "Nagapur General", "Pune VHL", "Nasik VHL")),
    UTTAR_PRADESH("Uttar Pradesh", Arrays.asList("Allahabad (CC)", "Luknow (CC)", "Raipur", "Varanasi (CC)", "Kanpur (CC)")),
    MAdhyA_PRADESH("Madhya Pradesh", Arrays.asList("Indore General", "Jabalpur General")),
    OTHERS("Other Cities", Arrays.asList("Ahmedabad", "Ajmer", "cochin", "Delhi (CC)", "Barwala", "Punjab", "Kolkata (CC)")),
    TELANGANA("Telangana", Arrays.asList("Hyderabad", "Warangal", "Karimnagar", "Khammam", "Nizamabad", "Mahaboobnagar")),
    WEST_BENGAL("West Bengal", Arrays.asList("Kolkata (WB)", "Siliguri")),
    ODISHA("Odisha", Arrays.asList("Bhubaneswar", "Cuttack")),
    PUNJAB("Punjab", Arrays.asList("Ludhiana", "Amritsar")),
    BIHAR("Bihar", Arrays.asList("Patna", "Muzaffarpur")),
    GUJARAT("Gujarat", Arrays.asList("Surat", "Vadodara"));

    String state;
    List<String> cities;

    /**
     * No constant uses this constructor; it would leave both state and cities null.
     */
    EggStates(String state){


    }

    EggStates (String state, List<String> cities){
        this.state = state;
        this.cities = cities;
    }



    public List<String> getCities(){
        return cities;
    }

    public String getState(){
        return state;
    }

    @Override
    public String toString() {
        return state;
    }
}
