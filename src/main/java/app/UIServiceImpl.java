package app;

import api.UIService;

/**
 * The UIService that getUIService hands out.
 */
public class UIServiceImpl implements UIService {
}
