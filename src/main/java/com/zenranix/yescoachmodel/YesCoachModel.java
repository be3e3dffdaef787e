/*
 * Declares a greenDAO schema for swimmers, strokes, personal bests and threshold tests, then
 * generates entity and DAO source from it. PersonalBest and ThresholdTest each hold non-null
 * swimmerId and strokeId columns. Each of those Property objects backs a to-one link, and each
 * swimmerId also backs a to-many list on Swimmer, so the foreign keys must be created before the
 * addToMany calls near the end.
 */
package com.zenranix.yescoachmodel;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Property;
import de.greenrobot.daogenerator.Schema;
import de.greenrobot.daogenerator.ToMany;
import de.greenrobot.daogenerator.ToOne;

/**
 * Generates the database description which greenDAO will use at runtime to
 * generate the SQLite Tables and a data access object for the tables
 */
public class YesCoachModel {

    public static void main(String[] args) throws Exception {

        // The first argument is the schema version number; the second is the Java package of the
        // generated classes.
        Schema schema = new Schema(1, "com.zenranix.yescoachmodel");

        // Swimmer
        Entity swimmer = schema.addEntity("Swimmer");
        swimmer.addIdProperty();
        swimmer.addStringProperty("name").notNull();
        swimmer.addDateProperty("dob");
        swimmer.addStringProperty("sex");
        // Keep sections let hand-written code placed in the generated Swimmer class survive
        // regeneration.
        swimmer.setHasKeepSections(true);
        swimmer.addByteArrayProperty("photo");

        // Stroke
        Entity stroke = schema.addEntity("Stroke");
        stroke.addIdProperty();
        stroke.addStringProperty("name").notNull();

        // PersonalBest
        Entity personalBest = schema.addEntity("PersonalBest");
        personalBest.addIdProperty();
        personalBest.addDateProperty("date").getProperty();
        personalBest.addFloatProperty("time");
        Property pbDistanceProperty = personalBest.addIntProperty("distance").getProperty();
        personalBest.addBooleanProperty("superceded");
        // This one column serves both the swimmer link here and Swimmer's PBs list below, so both
        // navigate the same foreign key.
        Property swimmerId = personalBest.addLongProperty("swimmerId").notNull().getProperty();
        Property strokeId = personalBest.addLongProperty("strokeId").notNull().getProperty();
        ToOne PBToStroke = personalBest.addToOne(stroke, strokeId);
        // setName sets the name of the related-object accessor on the generated entity, instead of
        // a name derived from the target.
        PBToStroke.setName("stroke");
        ToOne PBToSwimmer = personalBest.addToOne(swimmer, swimmerId);
        PBToSwimmer.setName("swimmer");

        // ThresholdTest
        Entity thresholdTest = schema.addEntity("ThresholdTest");
        thresholdTest.addIdProperty();
        Property distanceProperty = thresholdTest.addFloatProperty("distance").notNull().getProperty();
        thresholdTest.addDateProperty("date").getProperty();
        thresholdTest.addIntProperty("duration");
        Property testStrokeId = thresholdTest.addLongProperty("strokeId").notNull().getProperty();
        Property testSwimmerId = thresholdTest.addLongProperty("swimmerId").notNull().getProperty();
        ToOne testToStroke = thresholdTest.addToOne(stroke, testStrokeId);
        testToStroke.setName("stroke");
        ToOne testToSwimmer = thresholdTest.addToOne(swimmer, testSwimmerId);
        testToSwimmer.setName("swimmer");

        // Swimmer > PersonalBest one to many
        ToMany swimmerToPBs = swimmer.addToMany(personalBest, swimmerId);
        swimmerToPBs.setName("PBs");
        // The PBs list is returned sorted by distance, shortest first.
        swimmerToPBs.orderAsc(pbDistanceProperty);

        // Swimmer > ThresholdTest one to many
        ToMany swimmerToTests = swimmer.addToMany(thresholdTest, testSwimmerId);
        swimmerToTests.setName("Tests");
        // Tests are sorted by their float distance column, ascending.
        swimmerToTests.orderAsc(distanceProperty);

        // A relative path, resolved against the directory the generator runs from.
        new DaoGenerator().generateAll(schema, "YesCoach/src-gen");
    }
}
