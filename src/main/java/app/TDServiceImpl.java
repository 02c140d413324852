package app;

import api.TDService;

/**
 * The ThinkingData service handed to the game by GameSdk.getTDService.
 */
public class TDServiceImpl implements TDService {
}
