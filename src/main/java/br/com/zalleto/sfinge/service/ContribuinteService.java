/*
 * Converts contributor records, read in batches from ContribuinteRepository, into
 * CadastroContribuinteV5DTO lists for a consumer the caller supplies. processarContribuintes uses
 * mes and ano to choose between reading every contributor and reading only changed ones. It maps
 * each batch through mapContribuinteToDTO, drops records whose document is rejected, and passes
 * each non-empty list on.
 */
package br.com.zalleto.sfinge.service;

import br.com.zalleto.sfinge.Utils;
import br.com.zalleto.sfinge.dto.sia.Contribuinte;
import br.com.zalleto.sfinge.dto.tce.tributario.CadastroContribuinteV5DTO;
import br.com.zalleto.sfinge.repository.ContribuinteRepository;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ContribuinteService {

    private final ContribuinteRepository contribuinteRepository;

    public ContribuinteService(ContribuinteRepository contribuinteRepository) {
        this.contribuinteRepository = contribuinteRepository;
    }

    public void processarContribuintes(int mes, int ano, int batchSize,
            Consumer<List<CadastroContribuinteV5DTO>> consumer) {

        // Em janeiro de 2026 envia todos os contribuintes; nas demais referências apenas os alterados
        boolean somenteAlterados = true;
        if (mes == 1 && ano == 2026) {
            somenteAlterados = false;
        }

        // The repository calls this lambda once per batch, so mapping and delivery happen batch by
        // batch rather than over the whole set. A batch whose records are all rejected never
        // reaches the consumer.
        contribuinteRepository.streamContribuintes(somenteAlterados, mes, ano, batchSize, contribuintes -> {
            List<CadastroContribuinteV5DTO> dtos = contribuintes.stream()
                    .map(contribuinte -> mapContribuinteToDTO(contribuinte, mes, ano))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (!dtos.isEmpty()) {
                consumer.accept(dtos);
            }
        });
    }

    /**
     * Returns null, which the caller filters out, when the document is null, the contributor is
     * foreign, the length is neither 11 nor 14, or a 14-character document fails validaCNPJ. An
     * 11-character document is always kept: a valid CPF as it is, an invalid one as "0". For
     * example, a 10-character document never reaches a validator and gives null.
     */
    private CadastroContribuinteV5DTO mapContribuinteToDTO(Contribuinte contribuinte, int mes, int ano) {
        String documento = contribuinte.getDocumento();
        boolean documentoValido = false;

        if (documento != null && !contribuinte.isEstrangeiro()) {
            if (documento.length() == 11) {
                documentoValido = Utils.validaCPF(documento);
                // CPF inválido é enviado como "0"
                if (!documentoValido) {
                    documento = "0";
                    documentoValido = true;
                }
            } else if (documento.length() == 14) {
                documentoValido = Utils.validaCNPJ(documento);
            }
        }

        if (!documentoValido) {
            return null;
        }

        return CadastroContribuinteV5DTO.builder()
                .dataAtualizacaoCadastral(contribuinte.getDataAtualizacao(mes, ano))
                .indicativoCadastroAtivo(contribuinte.getAtivo())
                .nomeCompletoContribuinte(contribuinte.getNome())
                .numeroDocumentoContribuinte(documento)
                .numeroMatriculaContribuinte(contribuinte.getCadastro())
                .tipoContribuinte(contribuinte.getTipoPessoa().getId())
                .indicativoEspolio("N")
                .nomeRepresentante(null)
                .tipoRepresentante(null)
                .numeroMatriculaContribuinteNovo(null)
                .build();
    }
}
