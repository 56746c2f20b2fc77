/*
 * Builds one descriptor object per known device model up front and picks the one that matches the
 * running device. The constructor fills an ordered list: a DefaultDeviceDescriptor first, then the
 * model-specific descriptors, then a GenericDeviceDescriptor last. Every entry shares the same
 * Context, and most take the default descriptor as parent. getDescriptorForCurrentDevice walks the
 * list in insertion order and returns the first entry whose isCurrentRunningDevice() is true, so
 * list order decides which descriptor wins when more than one matches. getDescriptors hands out
 * the same list object that the lookup scans.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * All the work happens in the constructor, so every descriptor is created before the first lookup,
 * including any device probing its constructor does. Creating a second factory repeats all of it.
 */
public class DeviceDescriptorFactory {

	/**
	 * Created with a null parent, so it is the root of every parent chain. It is the first list
	 * entry and the lookup's fallback value. It is also the parent of every other descriptor
	 * except the four built on the landscape tablet descriptor.
	 */
	private DeviceDescriptor defaultDescriptor;
	/**
	 * Insertion order is the match priority used by getDescriptorForCurrentDevice. The list is
	 * created once and is only appended to here, never replaced.
	 */
	private List<DeviceDescriptor> descriptors = new ArrayList<DeviceDescriptor>();

	public DeviceDescriptorFactory(Context context) {
		defaultDescriptor = new DefaultDeviceDescriptor(null, context);
		// Because the default goes in first, its own isCurrentRunningDevice() is asked before any
		// model-specific entry. If it reports true, the scan stops there and no later descriptor
		// is consulted.
		descriptors.add(defaultDescriptor);

		// This descriptor is never added to the list, so the lookup can never return it directly.
		// It only serves as the parent of the four Samsung tablet descriptors below that are built
		// on it. Since its own parent is the default descriptor, those tablets get a three-level
		// chain.
		LandscapeTabletDeviceDescriptor landscapeTabletDeviceDescriptor = new LandscapeTabletDeviceDescriptor(defaultDescriptor, context);
		

		// Model-specific entries follow, grouped by brand. Their position matters only if two of
		// them report a match on the same device; in that case the one added earlier is returned.
		descriptors.add(new AlcatelA30TabletDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchEvolve2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchEvolveDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchFierce2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchFierce4DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchFierceDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchFierceXLDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchIdol3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchPOP7DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchPOP7LTEDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchPOPAstroDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new AlcatelOneTouchPixi7DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new BlackberryPrivDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new CoolpadCatalystDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new CoolpadDefiantDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new CoolpadRogueDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new GooglePixelDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new GooglePixel2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new GooglePixel2XLDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new Htc10DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcDesire320DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcDesire526DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcDesire530DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcDesire610DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcDesire626sDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcInspire4GDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcOneDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcOneM8DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcOneM9DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HtcSensation4GDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HuaweiP10DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new HuaweiPrismIIDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new KyoceraDuraForceProDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new KyoceraDuraForceXDDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new KyoceraHydroWaveDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgEscape2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG3VigorDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG4DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG5DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgG6DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGFlex2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGFlexDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGPadF80DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGPadLTEDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGPadX80DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGPadX80PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGStyloDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgGVistaDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgK10DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgK20PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgK7DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgLeonDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgLucid2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgLucid4GDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgNexus4E960DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgNexus5D820DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusF3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusF3QDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusF6DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusGProDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusL90DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgOptimusL9DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgStylo2PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgStylo3PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgV10DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new LgV20DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaAtrix4GDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaAtrixHDDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidMiniDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidRAZRDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidRAZRHDDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidRAZRMDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidTurboDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaDroidUltraDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoE2ndGenDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoG3rdGenDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoG4PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoGDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoX2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoXDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaMotoXPlayDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new MotorolaNexus6DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new PoshEqualDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new PoshRevelDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new PoshRevelProDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new PoshTitanHDDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungCaptivateDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyAlphaDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyAvantDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyCorePrimeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyExhibitDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyExhibitT679DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyExpressDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyGrandPrimeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyJ1DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyJ3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyJ3PrimeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyJ7DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyJ7PrimeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyLightDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyMega2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyMegaDeviceDescriptor(defaultDescriptor, context));
		// This entry and the next, like SamsungGalaxyTab4101 and SamsungGalaxyTabS105 further
		// down, take the landscape tablet descriptor as parent instead of the default. The other
		// tablet entries, such as SamsungGalaxyTab370, SamsungGalaxyTab480 and SamsungGalaxyTabS2,
		// keep the default parent.
		descriptors.add(new SamsungGalaxyNote1012014DeviceDescriptor(landscapeTabletDeviceDescriptor, context));
		descriptors.add(new SamsungGalaxyNote101DeviceDescriptor(landscapeTabletDeviceDescriptor, context));
		descriptors.add(new SamsungGalaxyNote2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyNote3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyNote4DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyNote5DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyNote8DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyNoteEdgeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyOn5DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyRugbyProDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS3MiniDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS4ActiveDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS4DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS4MiniDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS5ActiveDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS5DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS5MiniDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS5NeoDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS6DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS6EdgeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS6EdgePlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS7DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS7EdgeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS8DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS8PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS9DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyS9PlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxySBlazeDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxySDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxySRelay4GDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyStratosphereIIDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyTab370DeviceDescriptor(defaultDescriptor, context));
		// Landscape-parented, the same as the two Note 10.1 entries above. The neighbouring
		// SamsungGalaxyTab370 and SamsungGalaxyTab480 entries use the default parent.
		descriptors.add(new SamsungGalaxyTab4101DeviceDescriptor(landscapeTabletDeviceDescriptor, context));
		descriptors.add(new SamsungGalaxyTab480DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyTabA80DeviceDescriptor(defaultDescriptor, context));
		// This is the last of the four entries built on the landscape tablet descriptor.
		// SamsungGalaxyTabS297 and SamsungGalaxyTabS2, which follow, go back to the default
		// parent.
		descriptors.add(new SamsungGalaxyTabS105DeviceDescriptor(landscapeTabletDeviceDescriptor, context));
		descriptors.add(new SamsungGalaxyTabS297DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SamsungGalaxyTabS2DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SonyXperiaZ1SDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SonyXperiaZ3DeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new SonyXperiaZDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEAvidPlusDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEAvidTrioDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEConcordIIDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEZingerDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEZmaxDeviceDescriptor(defaultDescriptor, context));
		descriptors.add(new ZTEZmaxProDeviceDescriptor(defaultDescriptor, context));

		// This entry must stay last: GenericDeviceDescriptor.isCurrentRunningDevice() returns true
		// with no check, so any entry appended after it could never be returned by the lookup. It
		// acts as the catch-all for devices that no earlier descriptor claims.
		descriptors.add(new GenericDeviceDescriptor(defaultDescriptor, context));
	}

	/**
	 * A linear scan that calls isCurrentRunningDevice() on each entry in list order until one
	 * returns true. The list holds 155 entries, so a device matched late, or only by the generic
	 * entry, costs one call per earlier entry. The result is not cached, so every call repeats the
	 * scan.
	 */
	public DeviceDescriptor getDescriptorForCurrentDevice() {
		for(DeviceDescriptor descriptor:descriptors) {
			if (descriptor.isCurrentRunningDevice()) {
				return descriptor;
			}
		}
		// This is the fallback when no entry reports a match. While the generic entry is in the
		// list, the loop returns before reaching this line.
		return defaultDescriptor;
	}

	/**
	 * Returns the live list rather than a copy. Adding, removing or reordering entries through it
	 * changes what getDescriptorForCurrentDevice scans and returns.
	 */
	public List<DeviceDescriptor> getDescriptors() {
		return descriptors;
	}

}
