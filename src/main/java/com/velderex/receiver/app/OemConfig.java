package com.velderex.receiver.app;

import android.os.Build;

/**
 * Build-time switch: every feature flag, update URL and product code below derives from this one
 * distributor constant, so changing it reconfigures the whole app.
 */
public class OemConfig {

	// select distributor for this build
	public static final Distributor distributor = Distributor.OEM_QUATALIO;

	// applies for OEM_VIVITEK only:
	// configuration for various models (identified by the ro.product.model property)
	public static final String[] boxModels = { "Qube", "Q3 Plus", "Q10", "Q15", "Q38", "Q39", "Z1H", "Z3", "Z5", "H1192", "HK2200", "HK3200", "HK4200", "HK5200","MT"	,"L2", "M7","D8X", "Q9", "Mini", "Q25", "Q9", "Q39", "Q10", "Z3", "Z5", "T1" };
	/**
	 * Parallel to boxModels: the lookup returns the code at the index of the first matching name,
	 * so a name listed twice always resolves to its earlier code. Every name needs a code at the
	 * same index.
	 */
	public static final int[] boxModelCodes = { 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 125, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136 };
	// read-only variable used to determine vivitek boards (see above)
	public static final String deviceModel = Build.MODEL;

	// applies for OEM_CINEMOOD only: 
	// configuration for various cinemood models (identified by the ro.product.model property)
	public static final String[] cinemoodModels = { "CINEMOOD" };
	public static final int[] cinemoodCodes = { 140 };
	// read-only variable used to determine cinemood boards (see above)
	public static final String cinemoodDeviceModel = deviceModel;

	// applies for OEM_PROWISE only: 
	// configuration for various manufacturers (identified by the ro.product.manufacturer property)
	public static final String[] prowiseManufacturers = { "prowise" };
	public static final int[] prowiseCodes = { 101 };
	// read-only variable used to determine prowise boards (see above)
	public static final String deviceManufacturer = Build.MANUFACTURER;

	// applies for OEM_AVER only: 
	// configuration for various manufacturers (identified by the ro.product.manufacturer property)
	public static final String[] averManufacturers = { "AVer Information Inc" };
	public static final int[] averCodes = { 90 };
	// read-only variable used to determine aver boards (see above)
	public static final String averDeviceManufacturer = deviceManufacturer;

	// applies for OEM_KTS only: 
	// configuration for various kts models (identified by the ro.product.model property)
	public static final String[] ktsModels = { "Quad-Core Enjoy TV Box", "Quad-Core SiTV" };
	public static final int[] ktsCodes = { 80, 81 };
	// read-only variable used to determine kts boards (see above)
	public static final String ktsDeviceModel = cinemoodDeviceModel;

	// applies for OEM_NovoTech only:
	// configuration for various models (identified by the ro.build.board property)
	public static final String[] novoBoards = { "NovoConnectPro", "NovoEnterprise", "NovoCast", "NovoUL", "NovoTouch",
			"NovoConnect-NV1000", "NT1K", "NT2K", "NT2C", "NE4000", "NP2100", "NP2200", "NC1100", "rk30sdk" };
	/**
	 * Codes line up by index with novoBoards; a board added without a code throws
	 * ArrayIndexOutOfBoundsException when that board matches.
	 */
	public static final int[] novoCodes = { 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73 };
	// read-only variable used to determine Novo boards (see above)
	public static final String deviceBoard = Build.BOARD;

	// applies for OEM_SUNIL only: 
	// configuration for various sunil models (identified by the ro.product.model property)
	public static final String[] sunilBoards = { "A23", "MBX reference board (stvmx)", "XS", "m201" };
	public static final int[] sunilCodes = { 23, 24, 25, 26 };
	// read-only variable used to determine Sunil boards (see above)
	public static final String sunilDeviceModel = ktsDeviceModel;

	// applies for OEM_COODIS only: 
	// configuration for various coodis models (identified by ro.build.id)
	public static final String[] coodisBuildIds = { "CB100", "CB101", "CB-200", "CB-300" };
	public static final int[] coodisCodes = { 30, 31, 32, 33 };
	// read-only variable used to determine coodis boards (see above)
	public static final String buildId = Build.ID;

	// applies for OEM_TDX only: 
	// configuration for various tdx models (identified by the ro.product.model property)
	public static final String[] tdxModels = { "m201" };
	/**
	 * "m201" is also in sunilBoards with code 26. Both tables read Build.MODEL, so the distributor
	 * alone decides whether this device reports 26 or 50.
	 */
	public static final int[] tdxCodes = { 50 };
	// read-only variable used to determine tdx boards (see above)
	public static final String tdxDeviceModel = sunilDeviceModel;

	// applies for OEM_BEAM only: 
	// configuration for various beam models (identified by the ro.build.id property)
	public static final String[] beamBuildIds = { "JDQ39", "KRT16S" };
	public static final int[] beamCodes = { 40, 41 };
	// read-only variable used to determine beam boards (see above)
	public static final String beamBuildId = buildId;

	public static final String boardName = deviceBoard;

	/**
	 * The first three are store distributors. isOEM and usePreferences name them one by one, so a
	 * new store distributor has to be added there too.
	 */
	public enum Distributor {
		GooglePlayStore,
		AmazonAppStore,
		DroidActivator,
		// OEM distributors
		OEM_NovoTech, OEM_SUNIL, OEM_COODIS, OEM_TDX, OEM_BEAM, OEM_KTS, OEM_AVER, OEM_PROWISE, OEM_VIVITEK, OEM_CINEMOOD, OEM_QUATALIO
	}

	// get server URL to check for updates
	public static String getUpdateServer() {
		// Store distributors get null, so callers must treat null as no update check.
		switch (distributor) {
		case OEM_NovoTech:
			return "http://www.updates.example/download/receiver/vendor-b/updateinfo.xml";
		case OEM_SUNIL:
			return "http://www.updates.example/download/receiver/vendor-c/updateinfo.xml";
		case OEM_COODIS:
			return "http://www.updates.example/download/receiver/vendor-d/updateinfo.xml";
		case OEM_TDX:
			return "http://www.updates.example/download/receiver/vendor-e/updateinfo.xml";
		case OEM_BEAM:
			return "http://www.updates.example/download/receiver/vendor-f/updateinfo.xml";
		case OEM_KTS:
			return "http://www.updates.example/download/receiver/vendor-g/updateinfo.xml";
		case OEM_AVER:
			return "http://www.updates.example/download/receiver/vendor-h/updateinfo.xml";
		case OEM_PROWISE:
			return "http://www.updates.example/download/receiver/vendor-i/updateinfo.xml";
		case OEM_VIVITEK:
			return "http://www.updates.example/download/receiver/vendor-j/updateinfo.xml";
		case OEM_CINEMOOD:
			return "http://www.updates.example/download/receiver/vendor-k/updateinfo.xml";
		case OEM_QUATALIO:
			return "http://www.updates.example/download/receiver/vendor-a/updateinfo.xml";
		case DroidActivator:
			return "http://www.updates.example/download/receiver/updateinfo.xml";
		case AmazonAppStore:
		case GooglePlayStore:
		default:
			return null;
		}
	}

	// get product code of the device for the selected distributor
	public static int getProductCode() {
		// Zero means either a store distributor or a device that matches no table entry.
		switch (distributor) {
		case OEM_NovoTech:
			return getOemCodeNovoTech();
		case OEM_SUNIL:
			return getOemCodeSunil();
		case OEM_COODIS:
			return getOemCodeCoodis();
		case OEM_TDX:
			return getOemCodeTdx();
		case OEM_BEAM:
			return getOemCodeBeam();
		case OEM_KTS:
			return getOemCodeKTS();
		case OEM_AVER:
			return getOemCodeAver();
		case OEM_PROWISE:
			return getOemCodeProwise();
		case OEM_VIVITEK:
			return getOemCodeVivitek();
		case OEM_CINEMOOD:
			return getOemCodeCinemood();
		case OEM_QUATALIO:
			return getOemCodeQuatalio();
		default:
			return 0;
		}
	}

	// get device identifier for the selected distributor
	public static String getDeviceIdentifier() {
		switch (distributor) {
		case OEM_NovoTech:
			return deviceBoard;
		case OEM_SUNIL:
			return sunilDeviceModel;
		case OEM_COODIS:
			return buildId;
		case OEM_TDX:
			return tdxDeviceModel;
		case OEM_BEAM:
			return beamBuildId;
		case OEM_KTS:
			return ktsDeviceModel;
		case OEM_AVER:
			return averDeviceManufacturer;
		case OEM_PROWISE:
			return deviceManufacturer; 
		case OEM_VIVITEK:
			return deviceModel; 
		case OEM_CINEMOOD:
			return cinemoodDeviceModel;
		case OEM_QUATALIO:
			// Build.BOARD, through boardName.
			return boardName;
		default:
			// Store distributors identify the device by Build.MODEL.
			return android.os.Build.MODEL;
		}
	}
	
	public static boolean isOEM() {
		return distributor != Distributor.GooglePlayStore 
			&& distributor != Distributor.AmazonAppStore 
			&& distributor != Distributor.DroidActivator;
	}
	
	/**
	 * Case-insensitive match on the manufacturer, 0 when nothing matches; the other table lookups
	 * follow the same rule on their own property.
	 */
	public static int getOemCodeAver() {
		for (int i = 0; i<averManufacturers.length; i++) {
			if (averDeviceManufacturer.equalsIgnoreCase(averManufacturers[i]))
				return averCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeBeam() {
		for (int i = 0; i<beamBuildIds.length; i++) {
			if (beamBuildId.equalsIgnoreCase(beamBuildIds[i]))
				return beamCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeCoodis() {
		for (int i = 0; i<coodisBuildIds.length; i++) {
			if (buildId.equalsIgnoreCase(coodisBuildIds[i]))
				return coodisCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeKTS() {
		for (int i = 0; i<ktsModels.length; i++) {
			if (ktsDeviceModel.equalsIgnoreCase(ktsModels[i]))
				return ktsCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeNovoTech() {
		for (int i = 0; i < novoBoards.length; i++) {
			if (deviceBoard.equalsIgnoreCase(novoBoards[i]))
				return novoCodes[i];
		}
		return 0;
	}

	public static int getOemCodeProwise() {
		for (int i = 0; i<prowiseManufacturers.length; i++) {
			if (deviceManufacturer.equalsIgnoreCase(prowiseManufacturers[i]))
				return prowiseCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeVivitek() {
		for (int i = 0; i<boxModels.length; i++) {
			if (deviceModel.equalsIgnoreCase(boxModels[i]))
				return boxModelCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeQuatalio() {
		// Fixed code, independent of the device, just as isQuatalioDevice accepts every device.
		return 500;
	}
	
	private static int getOemCodeCinemood() {
		for (int i = 0; i<cinemoodModels.length; i++) {
			if (cinemoodDeviceModel.equalsIgnoreCase(cinemoodModels[i]))
				return cinemoodCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeSunil() {
		for (int i = 0; i<sunilBoards.length; i++) {
			if (sunilDeviceModel.equalsIgnoreCase(sunilBoards[i]))
				return sunilCodes[i];
		}
		return 0;
	}
	
	public static int getOemCodeTdx() {
		for (int i = 0; i<tdxModels.length; i++) {
			if (tdxDeviceModel.equalsIgnoreCase(tdxModels[i]))
				return tdxCodes[i];
		}
		return 0;
	}

	// checks if this is a Coodis device
	public static boolean isCoodis() {
		return distributor == Distributor.OEM_COODIS;
	}

	// checks if this is a KTS device
	public static boolean isKTS() {
		return distributor == Distributor.OEM_KTS;
	}
	
	// checks if this is a Novo device
	public static boolean isNovo() {
		return distributor == Distributor.OEM_NovoTech;
	}
	
	// checks if this is a Sunil device
	public static boolean isSunil() {
		return distributor == Distributor.OEM_SUNIL;
	}
	
	public static boolean isDroidActivator() {
		return distributor == Distributor.DroidActivator;
	}
	
	public static boolean isGooglePlayStore() {
		return distributor == Distributor.GooglePlayStore;
	}
	
	public static boolean isCinemood() {
		return distributor == Distributor.OEM_CINEMOOD;
	}
	public static boolean isAver() {
		return distributor == Distributor.OEM_AVER;
	}
	public static boolean isProWise() {
		return distributor == Distributor.OEM_PROWISE;
	}
	
	public static boolean isVivitek() {
		return distributor == Distributor.OEM_VIVITEK;
	}
	public static boolean isQuatalio() {
		return distributor == Distributor.OEM_QUATALIO;
	}
	public static boolean isAmazon() {
		return distributor == Distributor.AmazonAppStore;
	}

	/**
	 * Always false in this build.
	 */
	public static boolean isPC() {
		return false;
	}

	/**
	 * Core modules
	 */

	public static boolean useDossier() {
		return !isNovo() && !isSunil() && !isKTS() && !isVivitek() && !isCinemood() && !isProWise();
	}

	public static boolean useXPlayer() {
		// Same exclusions as useDossier, plus Coodis.
		return !isNovo() && !isSunil() && !isKTS() && !isVivitek() && !isCinemood() && !isProWise() && !isCoodis();
	}

	public static boolean useUserManual() {
		// useSpotlight is already true for ProWise and Quatalio, so this equals isProWise() ||
		// isQuatalio(). The useSpotlight term only matters if those cases change.
		return useSpotlight() && (isProWise() || isQuatalio());
	}

	public static boolean useSpotlight() {
		if (isSunil()) {
			// Among Sunil devices only the "XS" entry, code 25, gets Spotlight.
			return getOemCodeSunil() == 25;
		} else if (isNovo()) {
			return true;
		} else if (isKTS()) {
			return true;
		} else if (isVivitek()) {
			return true;
		} else if (isProWise()) {
			return true;
		} else if (isQuatalio()) {
			return true;
		} else if (isAmazon()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean useWizard() {
		// ProWise is the only OEM distributor with the wizard; all three store distributors get
		// it.
		return isProWise() ? true : !isOEM();
	}

	public static boolean useSplitScreen() {
		return !isNovo() && !isSunil() && !isKTS() && !isVivitek() && !isCinemood() && !isProWise() && !isCoodis();
	}

	/**
	 * Sub-modules
	 */

	public static boolean useWebcam() {
		return isGooglePlayStore();
	}

	public static boolean useSettingsView() {
		// Checked first, so a build with the user manual never shows the settings view; otherwise
		// only Cinemood and Amazon builds get it.
		if (useUserManual()) {
			return false;
		} else if (isCinemood()) {
			return true;
		} else if (isAmazon()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean useTrackPad() {
		// useAppStore is false only for Quatalio, so this is true exactly for ProWise and Novo.
		return useAppStore() && (isProWise() || isNovo());
	}

	public static boolean useAppStore() {
		// disable Android App Store for OEM_QUATALIO
		return !isQuatalio();
	}

	public static boolean usePreferences() {
		// True for DroidActivator as well as for every OEM distributor.
		return distributor != Distributor.GooglePlayStore 
			&& distributor != Distributor.AmazonAppStore;
	}

	public static boolean useAndroidApps() {
		return false;
	}

	// BLE advertising of the AirPlay service needs the LE advertiser (API 21)
	public static boolean isBleAdvertiseSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isToastDisabled() {
		return false;
	}

	public static boolean allowsNewConnections() {
		return true;
	}

	/**
	 * Device checks
	 */

	// checks if the current device matches the configuration of the selected distributor
	public static boolean isSupportedDevice() {
		// Store distributors and DroidActivator always get false here.
		switch (distributor) {
		case OEM_QUATALIO:
			return isQuatalioDevice();
		case OEM_COODIS:
			return isCoodisDevice();
		case OEM_NovoTech:
			return isNovoDevice();
		case OEM_BEAM:
			return isBeamDevice();
		case OEM_SUNIL:
			return isSunilDevice();
		case OEM_TDX:
			return isTdxDevice();
		case OEM_KTS:
			return isKtsDevice();
		case OEM_AVER:
			return isAverDevice();
		case OEM_PROWISE:
			return isProwiseDevice();
		case OEM_VIVITEK:
			return isVivitekDevice();
		case OEM_CINEMOOD:
			return isCinemoodDevice();
		default:
			return false;
		}
	}

	public static boolean isQuatalioDevice() {
		return true;
	}

	public static boolean isAverDevice() {
		for(int i=0; i<averManufacturers.length; i++) {
			if (averDeviceManufacturer.equalsIgnoreCase(averManufacturers[i]))
				return true;
		}
		return false;
	}
	public static boolean isBeamDevice() {
		for (int i = 0; i<beamBuildIds.length; i++) {
			if (beamBuildId.equalsIgnoreCase(beamBuildIds[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isCinemoodDevice() {
		for(int i=0; i<cinemoodModels.length; i++) {
			if (cinemoodDeviceModel.equalsIgnoreCase(cinemoodModels[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isCoodisDevice() {
		for (int i = 0; i<coodisBuildIds.length; i++) {
			if (buildId.equalsIgnoreCase(coodisBuildIds[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isKtsDevice() {
		for(int i=0; i<ktsModels.length; i++) {
			if (ktsDeviceModel.equalsIgnoreCase(ktsModels[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isNovoDevice() {
		for (int i = 0; i < novoBoards.length; i++) {
			if (deviceBoard.equalsIgnoreCase(novoBoards[i]))
				return true;
		}
		// Any board whose name starts with "Novo" (case-sensitive) passes here even if it is not
		// in novoBoards, while getOemCodeNovoTech gives such a board 0.
		return deviceBoard.startsWith("Novo");
	}
	
	public static boolean isProwiseDevice() {
		for(int i=0; i<prowiseManufacturers.length; i++) {
			if (deviceManufacturer.equalsIgnoreCase(prowiseManufacturers[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isSunilDevice() {
		for (int i = 0; i<sunilBoards.length; i++) {
			if (sunilDeviceModel.equalsIgnoreCase(sunilBoards[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isTdxDevice() {
		for (int i = 0; i<tdxModels.length; i++) {
			if (tdxDeviceModel.equalsIgnoreCase(tdxModels[i]))
				return true;
		}
		return false;
	}
	
	public static boolean isVivitekDevice() {
		for(int i=0; i<boxModels.length; i++) {
			if (deviceModel.equalsIgnoreCase(boxModels[i]))
				return true;
		}
		return false;
	}
}
