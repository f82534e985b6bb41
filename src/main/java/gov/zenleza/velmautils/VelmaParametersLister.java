/*
 * Scans the class-path directories for compiled classes under gov.zenleza, loads each one and
 * prints a CSV line for every declared field or method carrying one of the TERMINALS annotations.
 * main drives the pipeline: getClassesToLoad turns file paths into class names, the class loader
 * resolves each name, getTerminalAnnotatedMembers collects the annotated members of that class and
 * getTerminalAnnotation picks the single terminal annotation for each member. The only shared
 * state is the static TERMINALS list, filled once at class initialisation and read by every
 * lookup.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds and lists all those classes/members that are annotated with one of the terminal annotations,
 * output format is a simple CSV of the fields Package, Classname, AnnotationName, MemberName, Description
 */
public class VelmaParametersLister {
	
  /**The annotations to search for on all members and output as results*/
  public static final List<Class<? extends Annotation>> TERMINALS = new ArrayList<>();
  static{
	  // The order here is the order in which getTerminalAnnotation tests a member; adding an
	  // annotation here makes it both searched for and reported.
	  TERMINALS.add(Calibration.class);
	  TERMINALS.add(GuiDisplay.class);
	  TERMINALS.add(GuiInput.class);
	  TERMINALS.add(Startup.class);
  }
  
	
	public static void main(String[] args) {
		String classpath = System.getProperty("java.class.path");
		String pathSep = System.getProperty("path.separator");
		// Each class-path entry is walked separately; an entry that is a single file not ending in
		// .class, such as a jar, yields no names.
		List<String> classpathsNames = Arrays.asList(classpath.split(pathSep));
		List<String> classFilePaths = getClassesToLoad(classpathsNames, ".class");

	    try {
	      ClassLoader cl = VelmaParametersLister.class.getClassLoader();
	      
	      for (String className : classFilePaths) {
	    	  // A name that cannot be loaded ends the whole scan, because the catch sits outside
	    	  // this loop.
	    	  Class<?> klass = cl.loadClass(className);
	    	  Map<AccessibleObject,Class<? extends Annotation>> m = getTerminalAnnotatedMembers(klass);
        	if(!m.isEmpty())
        	{
        		// Members come from a HashMap, so their output order within a class is not fixed.
        		for(AccessibleObject ao:m.keySet())
        		{
        			StringBuilder sb = new StringBuilder();
        			sb.append(klass.getPackage().getName());
        			sb.append("," + klass.getSimpleName());
        			// Every key is a Field or a Method, both of which implement Member, so this
        			// cast holds.
        			Member mo = (Member)ao;
               		sb.append("," + m.get(ao).getSimpleName());
               		sb.append("," + mo.getName());
               		// The description column appears only when the member has a Description; its
               		// lines are trimmed, joined with single spaces, and each double quote becomes
               		// a single quote so the value stays one quoted CSV field.
               		if(ao.isAnnotationPresent(Description.class))
        			{
            			String[] dLines = ao.getAnnotation(Description.class).value();
        				sb.append(",\"" + Arrays.asList(dLines).stream()
        						.map(s -> s.replace("\"", "'").trim())
        						.collect(Collectors.joining(" ")) + "\"");
        			}
        			System.out.println(sb.toString());
        		}
        		
        	}
          
	      }
      
	    } catch (ClassNotFoundException e) {
	      e.printStackTrace();
	    }
	}
	
	 /**
	  * Only members declared by klass itself are inspected; inherited ones are not seen here.
	  */
	 private static Map<AccessibleObject,Class<? extends Annotation>> getTerminalAnnotatedMembers(Class<?> klass) {
		 Map<AccessibleObject,Class<? extends Annotation>> m = new HashMap<>();
		    for (Field field : klass.getDeclaredFields()){
		      Optional<Class<? extends Annotation>> ta = getTerminalAnnotation(field);
		      if(ta.isPresent()){
		    	  m.put(field,ta.get());
		      }
		    }
		    for (Method method : klass.getDeclaredMethods()){
		      Optional<Class<? extends Annotation>> ta = getTerminalAnnotation(method);
		      if(ta.isPresent()){
		    	  m.put(method,ta.get());
		      }
		    }
		    return m;
		  }	
	 
	 private static Optional<Class<? extends Annotation>> getTerminalAnnotation(AccessibleObject ao)
	  {
		  return TERMINALS.stream()
				.filter(a-> ao.isAnnotationPresent(a))
	    		.reduce((a1, a2) -> {
	    			String failMsg = String.format("Multiple Terminal Annotations for %1$s %2$s"
	    					, ao.getClass().getSimpleName(),((Member)ao).getName());
	    			throw new IllegalStateException( failMsg );
	    	});
	  }	
	 
	  private static List<String> getClassesToLoad(List<String> dirNames, String dotExt) {
		    return dirNames.stream().map(path -> {
		      try (Stream<Path> stream = Files.walk(Paths.get(path))){
		        // The regex "gov.zenleza" lets '.' match the path separator. For example,
		        // ".../gov/zenleza/velmautils/TopoUtils.class" gives "gov.zenleza.velmautils.TopoUtils",
		        // using the text after the first match. An entry that cannot be walked contributes
		        // no names.
		        return stream.filter(p -> !p.toFile().isDirectory())
		                     .filter(p -> p.toString().endsWith(dotExt))
		                     .filter(p -> p.toString().matches(".*gov.zenleza.*"))
		                     .map(p -> "gov.zenleza" + p.toString().replace(".class", "")
		                                                     .split("gov.zenleza")[1].replace(File.separator, "."))
		                     .collect(Collectors.toList());
		        }
			      	catch (IOException e) 
			      	{ return Collections.<String>emptyList(); }
		    	}).flatMap(Collection::stream).collect(Collectors.toList());
	  }
}
