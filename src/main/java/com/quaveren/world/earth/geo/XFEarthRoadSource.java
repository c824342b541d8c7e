/*
 * Reads road features from a geo dataset region by region and turns each selected line into
 * straight segments carrying a rank, block width, kind and gravel flag. region() filters roads by
 * class against the profile's effective scale and keeps up to four regions in an access-ordered
 * cache. query() gathers the cached segments that cross a box, drops duplicates and sorts them by
 * rank. cells() rasterises surface segments onto the blocks of one chunk plus a one-block border.
 * Every geometry test uses the clip routine, and the long loops stop with InterruptedIOException
 * once the thread is interrupted.
 */
package com.quaveren.world.earth.geo;

import com.quaveren.config.XFConfig;
import com.quaveren.world.earth.XFEarthProfile;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class XFEarthRoadSource
{
    public static final int VERSION = 1;
    /**
     * Bounds both one region's segment list and one query's result; going over throws IOException
     * rather than truncating.
     */
    public static final int MAX_SEGMENTS = 32768;
    public static final int MAX_FEATURES = 8192;
    public final XFEarthGeoDataset dataset;
    public final XFEarthProfile profile;
    /**
     * Hash of the dataset identity and the policy key, so changing either one gives a different
     * identity.
     */
    public final Policy policy; public final String identity;
    /**
     * Access order (third argument true) puts the least recently read region first in iteration,
     * which region() evicts.
     */
    private final LinkedHashMap<String,List<Segment>> cache = new LinkedHashMap<String,List<Segment>>(8,0.75F,true);
    public static final class Policy
    {
        public final int cut=XFConfig.earthRoadMaxCut,fill=XFConfig.earthRoadMaxFill,slope=XFConfig.earthRoadMaxSlope,width=XFConfig.earthRoadMaxWidth,coarseScale=XFConfig.earthRoadCoarseScale;
        /**
         * Five values joined by colons, e.g. cut 3, fill 4, slope 1, width 7, coarseScale 1000
         * gives "3:4:1:7:1000".
         */
        public String key(){return cut+":"+fill+":"+slope+":"+width+":"+coarseScale;}
    }
    public static final class Segment
    {
        public final double ax,az,bx,bz; public final int rank,width; public final String key,kind; public final boolean gravel;
        Segment(double[] a,double[] b,int rank,int width,String key,String kind,boolean gravel){ax=a[0];az=a[1];bx=b[0];bz=b[1];this.rank=rank;this.width=width;this.key=key;this.kind=kind;this.gravel=gravel;}
    }
    public static final class Cell
    {
        public final int x,z; public final Segment road;
        Cell(int x,int z,Segment road){this.x=x;this.z=z;this.road=road;}
    }
    public XFEarthRoadSource(File directory,XFEarthProfile profile,Policy policy)throws IOException
    {
        this.profile=profile;this.policy=policy;dataset=XFEarthGeoDataset.open(directory,profile);
        identity=XFEarthGeoJson.hash("XF-ROADS:1:"+dataset.manifest.get("datasetIdentity").getAsString()+":"+policy.key());
    }
    public static File configuredDirectory()throws IOException
    {
        String d=XFConfig.earthRoadDatasetDirectory.trim();
        if(d.isEmpty())throw new IOException("No road dataset selected: configure earthRoadDatasetDirectory to a completed Stage 5 dataset");
        return new File(d).getCanonicalFile();
    }
    /**
     * Missing tags or keys yield "" rather than null, so callers test isEmpty().
     */
    private static String tag(XFEarthGeoDataset.Feature f,String k){return f.tags!=null&&f.tags.has(k)?f.tags.get(k).getAsString():"";}
    /**
     * Ranks 1 to 8 from major to minor, 0 for anything unlisted; "_link" is stripped first, so
     * "primary_link" ranks 3 like "primary".
     */
    private static int rank(String v)
    {
        if(v.endsWith("_link"))v=v.substring(0,v.length()-5);
        String[] order={"motorway","trunk","primary","secondary","tertiary"};
        for(int i=0;i<order.length;i++)if(order[i].equals(v))return i+1;
        if(Arrays.asList("residential","unclassified","living_street").contains(v))return 6;
        if("service".equals(v))return 7;
        return Arrays.asList("track","path","footway","cycleway","pedestrian").contains(v)?8:0;
    }
    public int rankFor(XFEarthGeoDataset.Feature f)
    {
        int r=rank(tag(f,"highway")), scale=profile.getEffectiveScale();
        // Coarser scales keep only the higher road classes: motorways and trunks
        // from four times the coarse scale, up to secondary roads from the coarse
        // scale, up to tertiary roads from 250, and every class below that.
        int highest=scale>=policy.coarseScale*4L?2:scale>=policy.coarseScale?4:scale>=250?5:8;
        // Zero means excluded: unknown or too-minor classes, areas, and roads under construction
        // or proposed. With coarseScale 1000 and scale 4000, highest is 2, so a primary road (3)
        // is dropped.
        return r==0||r>highest||"yes".equals(tag(f,"area"))||!tag(f,"construction").isEmpty()||!tag(f,"proposed").isEmpty()?0:r;
    }
    public static String kindFor(XFEarthGeoDataset.Feature f)
    {
        String bridge=tag(f,"bridge"),tunnel=tag(f,"tunnel"),layer=tag(f,"layer");
        // Bridge wins over tunnel and tunnel over layer; "no" and layer "0" count as absent, so
        // bridge=no with layer=1 gives "unresolved-layer".
        return !bridge.isEmpty()&&!"no".equals(bridge)?"bridge":!tunnel.isEmpty()&&!"no".equals(tunnel)?"tunnel":!layer.isEmpty()&&!"0".equals(layer)?"unresolved-layer":"surface";
    }
    private List<Segment> region(int rx,int rz)throws IOException
    {
        String key=rx+","+rz; List<Segment> r=cache.get(key); if(r!=null)return r;
        final List<Segment> out=new ArrayList<Segment>(); final int[] count={0};
        // The count lives in an array so the anonymous visitor can increment it.
        dataset.readRegion(rx,rz,new XFEarthGeoDataset.Visitor(){public void accept(XFEarthGeoDataset.Feature f)throws IOException{check();
            if(!f.categories.contains("road"))return;int rank=rankFor(f);int scale=profile.getEffectiveScale();if(rank==0)return;
            // Features without any LineString part return before counting, so only kept line roads
            // count toward MAX_FEATURES.
            boolean line=false;for(XFEarthGeoGeometry.Part p:f.geometry)line|="LineString".equals(p.type);if(!line)return;
            if(++count[0]>MAX_FEATURES)throw new IOException("Road region exceeds bounded selected-road limit; use a smaller/simplified extract");
            // Default real width in metres: 14 for ranks 1-2, 8 for 3-4, 6 for 5-6, 3 for 7-8.
            String kind=kindFor(f); double metres=rank<=2?14:rank<=4?8:rank<=6?6:3;
            // A width tag such as "7.5 m" overrides the default when it parses to a finite value
            // in (0,100]; unparsable text keeps the default.
            try{String w=tag(f,"width").trim().replaceFirst("\\s*m$","");if(!w.isEmpty()){double n=Double.parseDouble(w);if(n>0&&n<=100&&Double.isFinite(n))metres=n;}}catch(NumberFormatException ignored){}
            // Blocks are ceil(metres/scale), at least 3 for ranks 1-2, capped by policy.width,
            // then made odd. E.g. 14 m at scale 4 gives ceil(3.5)=4, reduced to 3.
            int width=Math.min(policy.width,Math.max(rank<=2?3:1,(int)Math.ceil(metres/Math.max(1,scale))));if((width&1)==0)width=Math.max(1,width-1);
            String material=tag(f,"surface");boolean gravel=Arrays.asList("unpaved","gravel","fine_gravel","ground","dirt","earth","sand").contains(material)||rank==8;
            // Segment keys add the vertex index to this id; query() also folds endpoints into its
            // duplicate key.
            String id=f.sourceType+":"+f.sourceId+":"+f.sourceRecord;
            for(XFEarthGeoGeometry.Part p:f.geometry)if("LineString".equals(p.type)&&p.points!=null)for(int i=1;i<p.points.length;i++)
            {double[] a=p.points[i-1],b=p.points[i];if(a.length!=2||b.length!=2||!Double.isFinite(a[0])||!Double.isFinite(a[1])||!Double.isFinite(b[0])||!Double.isFinite(b[1]))throw new IOException("Invalid derived road coordinates");
             Segment s=new Segment(a,b,rank,width,id+":"+i,kind,gravel);
             // Keeps segments touching the region's 512-unit square widened by 4 on each side; for
             // rx=1 that is x 508 to 1028.
             if(intersects(s,rx*512.0-4,rz*512.0-4,(rx+1)*512.0+4,(rz+1)*512.0+4)){if(out.size()>=MAX_SEGMENTS)throw new IOException("Road region exceeds bounded segment limit");out.add(s);} }
        }});
        // Runs only after a complete read, so a failed read caches nothing; evicting the least
        // recently used entry caps the cache at four.
        if(cache.size()>=4){Iterator<String>i=cache.keySet().iterator();i.next();i.remove();}cache.put(key,out);return out;
    }
    public List<Segment> query(int minX,int minZ,int maxX,int maxZ,int maxRegions)throws IOException
    {
        int rx0=XFEarthGeoImporter.region(minX),rz0=XFEarthGeoImporter.region(minZ),rx1=XFEarthGeoImporter.region(maxX),rz1=XFEarthGeoImporter.region(maxZ);
        // Counted in long so huge boxes cannot overflow; a 2-by-2 span is 4 regions.
        if(((long)rx1-rx0+1)*((long)rz1-rz0+1)>maxRegions)throw new IOException("Road view is too wide; zoom in");
        List<Segment> out=new ArrayList<Segment>();Set<String> seen=new HashSet<String>();
        for(int rz=rz0;rz<=rz1;rz++)for(int rx=rx0;rx<=rx1;rx++)for(Segment s:region(rx,rz)){check();
            // One segment can sit in several neighbouring regions' lists, so key plus endpoints
            // removes the copies.
            if(intersects(s,minX,minZ,maxX,maxZ)){String k=s.key+":"+s.ax+":"+s.az+":"+s.bx+":"+s.bz;if(seen.add(k)){if(out.size()>=MAX_SEGMENTS)throw new IOException("Road query exceeds bounded segment limit");out.add(s);}}}
        // Lower rank numbers (major roads) come first, with key order breaking ties for a stable
        // result.
        Collections.sort(out,new Comparator<Segment>(){public int compare(Segment a,Segment b){int c=Integer.compare(a.rank,b.rank);return c!=0?c:a.key.compareTo(b.key);}});return out;
    }
    public Map<Long,Cell> cells(int cx,int cz)throws IOException
    {
        // Chunk cx covers blocks cx*16 to cx*16+15; the area grows by one block each way, so cx=2
        // gives x 31 to 48.
        int x0=cx*16-1,z0=cz*16-1,x1=cx*16+16,z1=cz*16+16;Map<Long,Cell> out=new LinkedHashMap<Long,Cell>();
        // Only "surface" segments are painted. r is half the odd width, so width 5 gives r 2, and
        // the block range is the segment's bounds grown by r and clamped to the area.
        for(Segment s:query(x0-4,z0-4,x1+4,z1+4,9)){if(!"surface".equals(s.kind))continue;int r=s.width/2;int minX=Math.max(x0,(int)Math.floor(Math.min(s.ax,s.bx))-r),maxX=Math.min(x1,(int)Math.floor(Math.max(s.ax,s.bx))+r),minZ=Math.max(z0,(int)Math.floor(Math.min(s.az,s.bz))-r),maxZ=Math.min(z1,(int)Math.floor(Math.max(s.az,s.bz))+r);
            // A block counts when its centre is inside the profile's map and the segment crosses
            // the block grown by r on every side. The first segment wins, so higher-class roads
            // from the sorted query claim shared blocks.
            for(int z=minZ;z<=maxZ;z++)for(int x=minX;x<=maxX;x++)if(profile.containsMapPosition(x+0.5,z+0.5)&&clip(s,x-r,z-r,x+1.0+r,z+1.0+r)!=null){long k=key(x,z);if(!out.containsKey(k))out.put(k,new Cell(x,z,s));}}
        return out;
    }
    /**
     * x fills the high 32 bits and z the low 32, masked so a negative z does not sign-extend into
     * x; x=1, z=-1 gives 0x00000001FFFFFFFF.
     */
    public static long key(int x,int z){return ((long)x<<32)^((long)z&0xffffffffL);}
    private static boolean intersects(Segment s,double x0,double z0,double x1,double z1){return clip(s,x0,z0,x1,z1)!=null;}
    public static double[] clip(Segment s,double x0,double z0,double x1,double z1){return clip(s.ax,s.az,s.bx,s.bz,x0,z0,x1,z1);}
    // Liang-Barsky clipping of a segment against a box; null when it lies outside.
    public static double[] clip(double ax,double az,double bx,double bz,double x0,double z0,double x1,double z1)
    {
        // lo and hi bound the kept part of the segment as fractions from a (0) to b (1); p and q
        // describe the left, right, bottom and top edges.
        double dx=bx-ax,dz=bz-az,lo=0,hi=1;double[] p={-dx,dx,-dz,dz},q={ax-x0,x1-ax,az-z0,z1-az};
        // A segment parallel to an edge with q below zero lies outside it; entering edges raise
        // lo, leaving edges lower hi, and once they cross nothing remains.
        for(int i=0;i<4;i++){if(p[i]==0){if(q[i]<0)return null;}else{double r=q[i]/p[i];if(p[i]<0){if(r>hi)return null;lo=Math.max(lo,r);}else{if(r<lo)return null;hi=Math.min(hi,r);}}}
        return new double[]{ax+lo*dx,az+lo*dz,ax+hi*dx,az+hi*dz};
    }
    /**
     * isInterrupted leaves the interrupt flag set for callers further up.
     */
    private static void check()throws InterruptedIOException{if(Thread.currentThread().isInterrupted())throw new InterruptedIOException("Road data processing cancelled");}
}
