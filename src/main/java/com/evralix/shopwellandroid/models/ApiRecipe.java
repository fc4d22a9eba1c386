/*
 * Holds one recipe: titles, description, image, times, servings, ease of preparation and allergy
 * flags, then ordered steps, ingredients, nutrition and tag lists, with rating counts and
 * provider. The four nested classes are inner, not static, so creating one with new needs an
 * ApiRecipe instance.
 */
package com.evralix.shopwellandroid.models;

public class ApiRecipe {
    public long id;
    public String title;
    public String shortTitle;
    public String description;
    public String imageUrl;
    /**
     * Neither time carries a unit here, and nothing checks activeTime against totalTime; both are
     * 0 until set.
     */
    public int activeTime;
    public int numServings;
    public int totalTime;
    public String easeOfPrep;
    /**
     * Recipe-level flags sit beside each ingredient's own allergyFlags and tags.allergens; nothing
     * here derives one from the others.
     */
    public String[] allergyFlags;
    /**
     * Steps keep array order, and each is only an id and its text.
     */
    public ApiRecipeStep[] steps;
    public ApiRecipeIngredient[] ingredients;
    public String dateCreated;
    public String type;
    /**
     * Named ratingStats in camelCase, unlike rating_stats in the product classes.
     */
    public RatingStats ratingStats;
    public String provider;
    public ApiRecipeNutrition recipeNutrition;
    public ApiRecipeTags tags;
    public String copyright;

    public class ApiRecipeIngredient {
        public long id;
        public String name;
        /**
         * quantity stays a String and is paired with a separate unitOfMeasurement, so amounts are
         * not numeric here.
         */
        public String quantity;
        public String unitOfMeasurement;
        public String comment;
        public String[] allergyFlags;
        /**
         * Holds a upc as a String, the same form ApiProduct uses for upc.
         */
        public String linkedProductUpc;
    }

    public class ApiRecipeStep {
        public long id;
        public String text;
    }

    /**
     * Every value, amounts included, is a String. Many nutrients come as a per-serving amount, a
     * DVP value and a UOM unit; trans fat and protein have no DVP, and calories have no UOM.
     */
    public class ApiRecipeNutrition {
        public long id;
        public String servingsPerContainer;
        public String servingSize;
        public String servingSizeAmount;
        public String servingSizeUnit;
        public String totalCaloriesPerServing;
        public String caloriesDVP;
        public String fatCaloriesPerServing;
        public String totalFatPerServing;
        public String totalFatDVP;
        public String totalFatUOM;
        public String saturatedFatPerServing;
        public String saturatedFatDVP;
        public String saturatedFatUOM;
        public String transFatPerServing;
        public String transFatUOM;
        public String cholesterolPerServing;
        public String cholesterolUOM;
        public String cholesterolDVP;
        public String sodiumPerServing;
        public String sodiumDVP;
        public String sodiumUOM;
        public String potassiumPerServing;
        public String potassiumDVP;
        public String potassiumUOM;
        public String carboPerServing;
        public String carboDVP;
        public String carboUOM;
        public String fiberPerServing;
        public String fiberDVP;
        public String fiberUOM;
        public String sugarPerServing;
        public String sugarDVP;
        public String sugarUOM;
        public String proteinPerServing;
        public String proteinUOM;
        /**
         * From here down each entry is a DVP value alone, with no amount or unit.
         */
        public String vitaminADVP;
        public String vitaminCDVP;
        public String calciumDVP;
        public String ironDVP;
        public String thiaminDVP;
        public String riboflavinDVP;
        public String niacinDVP;
        public String vitaminB6DVP;
        public String magnesiumDVP;
        public String phosphorusDVP;
        public String zincDVP;
        public String copperDVP;
        public String iodineDVP;
        public String vitaminB12DVP;
        public String vitaminDDVP;
        public String folicAcidDVP;
    }

    /**
     * Each category is its own String array, which stays null, not empty, until assigned.
     */
    public class ApiRecipeTags {
        public String[] allergens;
        public String[] cuisines;
        public String[] courses;
        public String[] dishTypes;
        public String[] mainIngredients;
        public String[] techniques;
        public String[] dietaryRestrictions;
        public String[] healthConsiderations;
        public String[] seasons;
        public String[] holidays;
        public String[] styleThemes;
        public String[] tips;
    }


}
