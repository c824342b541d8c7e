/*
 * Reads features from the road source's geographic dataset one region at a time and turns each
 * area part, and each point part of a business feature, into a Feature with a kind, priority,
 * appearance, height and representable flag. The four most recently used regions stay cached.
 * query maps a block rectangle to the regions that cover it and interprets each region once
 * through region. It keeps parts whose bounds touch the rectangle, drops parts already seen by
 * key, and sorts the rest. check lets the long loops stop when the calling thread is interrupted.
 */
package com.quaveren.world.earth.geo;

import com.quaveren.config.XFConfig;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Interprets building, business and land-use features of a geographic dataset, cached per region.
 */
public final class XFEarthFeatureSource {
    public static final int VERSION = 1;
    public final XFEarthRoadSource roads; public final Policy policy; public final String identity;
    /**
     * The third constructor argument makes the map access-ordered, so get moves a region to the
     * end and the first key is always the least recently used one that region evicts.
     */
    private final LinkedHashMap<String,List<Feature>> cache=new LinkedHashMap<String,List<Feature>>(4,0.75f,true);

    public static final class Policy {
        public final boolean enabled=XFConfig.earthGenerateGeographicFeatures;
        public final int scale=XFConfig.earthFeatureBuildingMaxScale;
        public final int height=XFConfig.earthFeatureMaxHeight;
        public final int span=XFConfig.earthFeatureMaxSpan;
        /**
         * The key joins all four config values, so changing any of them changes the source
         * identity built in the constructor.
         */
        public String key(){return enabled+":"+scale+":"+height+":"+span;}
    }
    public static final class Feature {
        public String key, kind, appearance, crop; public Area area; public int priority,height; public boolean structure,point,representable; public double x,z;
        public Rectangle2D bounds(){return area.getBounds2D();}
    }
    /**
     * The identity hash covers the road source identity and the policy key, so it changes whenever
     * either one does.
     */
    public XFEarthFeatureSource(XFEarthRoadSource roads,Policy policy){this.roads=roads;this.policy=policy;identity=XFEarthGeoJson.hash("XF-FEATURES:1:"+roads.identity+":"+policy.key());}
    private static String tag(XFEarthGeoDataset.Feature f,String key){return f.tags!=null&&f.tags.has(key)?f.tags.get(key).getAsString():"";}
    /**
     * A tag counts as active when it is non-empty and not one of the four listed values, so
     * shop=vacant is not treated as a shop.
     */
    private static boolean active(String value){return !value.isEmpty()&&!Arrays.asList("no","vacant","disused","abandoned").contains(value);}
    /**
     * The checks run in a fixed order: shop wins over office or craft, then food amenities, then
     * lodging. An empty string means no recognised business.
     */
    private static String business(XFEarthGeoDataset.Feature f){
        if(active(tag(f,"shop")))return "shop";
        if(active(tag(f,"office"))||active(tag(f,"craft")))return "workshop";
        String a=tag(f,"amenity");
        if(Arrays.asList("restaurant","cafe","fast_food","bar","pub","food_court","ice_cream").contains(a))return "food";
        if(Arrays.asList("hotel","motel","guest_house","hostel").contains(tag(f,"tourism")))return "lodging";
        return "";
    }
    /**
     * Returns the cached list when present, so every caller of the same region shares one list
     * object. On a read failure nothing is cached, because the exception leaves before the put.
     */
    private List<Feature> region(int rx,int rz)throws IOException{
        String key=rx+","+rz; List<Feature> present=cache.get(key); if(present!=null)return present; List<Feature> result=new ArrayList<Feature>();
        // A one-element array lets the anonymous visitor update a counter that runs across all
        // features of the region.
        final int[] vertices={0};
        roads.dataset.readRegion(rx,rz,new XFEarthGeoDataset.Visitor(){public void accept(XFEarthGeoDataset.Feature f)throws IOException{
            check(); boolean building=f.categories.contains("building"),biz=f.categories.contains("business"); String lu=tag(f,"landuse"),bu=tag(f,"building"),businessKind=business(f); boolean field=Arrays.asList("farmland","meadow","farmyard").contains(lu);
            // Features outside the building, business and landuse categories are skipped entirely.
            if(!building&&!biz&&!f.categories.contains("landuse"))return;
            // Lifecycle tags, construction/ruins and a positive below-grade extent make the feature
            // not representable.
            boolean unavailable="yes".equals(tag(f,"disused"))||"yes".equals(tag(f,"abandoned"))||!tag(f,"construction").isEmpty()
                    ||"construction".equals(bu)||"ruins".equals(bu)
                    ||(!tag(f,"min_height").isEmpty()&&!"0".equals(tag(f,"min_height")))
                    ||(!tag(f,"building:min_level").isEmpty()&&!"0".equals(tag(f,"building:min_level")));
            int part=0;
            for(XFEarthGeoGeometry.Part p:f.geometry){
                // part counts every geometry part, including skipped ones, so each key keeps its
                // position index within the feature.
                String id=f.sourceType+":"+f.sourceId+":"+f.sourceRecord+":"+part++;
                // Area parts are always kept, while Point parts are kept only for features in the
                // business category.
                if(!("Area".equals(p.type)||(biz&&"Point".equals(p.type))))continue;
                if(result.size()>=2048)throw new IOException("Geographic feature region exceeds 2,048 interpreted parts");
                XFEarthFeatureSource.Feature q=new XFEarthFeatureSource.Feature(); q.key=id; q.crop=tag(f,"crop"); q.point="Point".equals(p.type);
                if(q.point){
                    if(p.points==null||p.points.length!=1||p.points[0].length!=2)throw new IOException("Malformed business point");
                    q.x=p.points[0][0]; q.z=p.points[0][1];
                    if(!Double.isFinite(q.x)||!Double.isFinite(q.z))throw new IOException("Invalid business point");
                    // The point becomes a 3x3 block square centred on its floored block: (10.7,
                    // -2.2) gives block (10, -3) and the rectangle x 9..12, z -4..-1.
                    int x=(int)Math.floor(q.x),z=(int)Math.floor(q.z);
                    q.area=new Area(new Rectangle2D.Double(x-1,z-1,3,3));
                    vertices[0]+=4;
                }else{
                    if(!"even-odd".equals(p.fillRule)||p.rings==null)throw new IOException("Unsupported feature fill rule");
                    for(double[][] ring:p.rings){
                        vertices[0]+=ring.length;
                        for(double[] g:ring)if(g.length!=2||!Double.isFinite(g[0])||!Double.isFinite(g[1]))throw new IOException("Invalid feature contour");
                    }
                    // The vertex budget is checked before the even-odd area is built, so oversized
                    // contours fail before any geometry work.
                    if(vertices[0]>65536)throw new IOException("Feature region exceeds bounded contour budget");
                    q.area=XFEarthGeoGeometry.area(p); Rectangle2D bb=q.bounds(); q.x=bb.getCenterX(); q.z=bb.getCenterY();
                }
                // Priority runs from building 1 through business 2, farmyard 3 and farmland 4 to
                // other land use 5. Lower values sort first in query.
                q.structure=building||biz; q.priority=building?1:biz?2:"farmyard".equals(lu)?3:"farmland".equals(lu)?4:5;
                q.kind=building?"building":biz?"business":lu;

                // Derive only a neutral appearance vocabulary from the tags.
                q.appearance=q.structure?(!businessKind.isEmpty()?businessKind:Arrays.asList("barn","farm_auxiliary","farm","stable","cowshed","shed").contains(bu)?"farm":"generic"):"generic-field"; if("greenhouse".equals(bu))q.appearance="greenhouse";
                // The default height is 4 for farm appearance and 3 otherwise, never above the
                // policy height.
                q.height=Math.min(policy.height,"farm".equals(q.appearance)?4:3);
                // Levels from 1 to 100 give three blocks each, at least 3: building:levels=5 gives
                // 15, then the policy cap applies. Unparsable or out-of-range values keep the
                // default.
                try{String levels=tag(f,"building:levels"); if(!levels.isEmpty()){int n=Integer.parseInt(levels);if(n>0&&n<=100)q.height=Math.min(policy.height,Math.max(3,n*3));}}catch(NumberFormatException ignored){}
                Rectangle2D bb=q.bounds();
                // Structures must fit the policy's size bounds; points additionally require the building scale.
                q.representable=!unavailable&&(q.structure||field)&&(!q.structure||((!q.point||roads.profile.getEffectiveScale()<=policy.scale)&&bb.getWidth()>=3&&bb.getHeight()>=3&&bb.getWidth()<=policy.span&&bb.getHeight()<=policy.span&&!q.area.isEmpty()));
                // Business parts without a recognised business type are not represented.
                if(biz&&!building&&businessKind.isEmpty())q.representable=false;
                // Beyond the building scale limit, heights are capped at three blocks.
                if(roads.profile.getEffectiveScale()>policy.scale)q.height=Math.min(q.height,3);
                // This repeats the budget check because the four vertices added by point parts are
                // not covered by the earlier check.
                if(vertices[0]>65536)throw new IOException("Feature region exceeds bounded contour budget");
                result.add(q);
            }
        }});
        // With four regions cached, the least recently used one is removed before the new region
        // is added, so the cache never holds more than four.
        if(cache.size()>=4)cache.remove(cache.keySet().iterator().next()); cache.put(key,result); return result;
    }
    public List<Feature> query(int minX,int minZ,int maxX,int maxZ,int maxRegions)throws IOException{
        int x0=XFEarthGeoImporter.region(minX),z0=XFEarthGeoImporter.region(minZ),x1=XFEarthGeoImporter.region(maxX),z1=XFEarthGeoImporter.region(maxZ);
        // Long arithmetic keeps the region count from overflowing int. For example, regions x 0..2
        // and z 0..1 give 3*2 = 6, which is compared against maxRegions.
        if(((long)x1-x0+1)*((long)z1-z0+1)>maxRegions)throw new IOException("Feature view exceeds region limit");
        List<Feature> result=new ArrayList<Feature>(); Set<String> seen=new HashSet<String>();
        // The +1 widths make the maxima inclusive. The seen set stops a part stored in several
        // regions from being added twice, and the result is capped at 8192 parts.
        for(int z=z0;z<=z1;z++)for(int x=x0;x<=x1;x++)for(Feature f:region(x,z))if(f.bounds().intersects(minX,minZ,(double)maxX-minX+1,(double)maxZ-minZ+1)&&seen.add(f.key)){check(); if(result.size()>=8192)throw new IOException("Feature query exceeds bounded part limit"); result.add(f);}    
        // Order by classification priority, then by key, independent of region order.
        Collections.sort(result,new Comparator<Feature>(){public int compare(Feature a,Feature b){int p=Integer.compare(a.priority,b.priority);return p==0?a.key.compareTo(b.key):p;}});
        return result;
    }
    /**
     * Throws InterruptedIOException without clearing the thread's interrupt flag.
     */
    public static void check()throws InterruptedIOException{if(Thread.currentThread().isInterrupted())throw new InterruptedIOException("Geographic feature processing cancelled");}
}
